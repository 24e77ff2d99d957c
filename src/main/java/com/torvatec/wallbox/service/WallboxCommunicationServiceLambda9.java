package com.torvatec.wallbox.service;

final class WallboxCommunicationServiceLambda9 implements WallboxCommunicationService.ReportMapper {

    private final WallboxCommunicationService service;

    private WallboxCommunicationServiceLambda9(WallboxCommunicationService service) {
        this.service = service;
    }

    @Override
    public WallboxMessage call(WallboxRawMessage rawMessage) {
        return this.service.mapToReportThree(rawMessage);
    }

    public static WallboxCommunicationService.ReportMapper create(WallboxCommunicationService service) {
        return new WallboxCommunicationServiceLambda9(service);
    }
}
