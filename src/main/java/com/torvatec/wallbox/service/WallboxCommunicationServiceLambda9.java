package com.torvatec.wallbox.service;

final class WallboxCommunicationServiceLambda9 implements WallboxCommunicationService.ReportMapper<DeviceReportThree> {

    private final WallboxCommunicationService service;

    private WallboxCommunicationServiceLambda9(WallboxCommunicationService service) {
        this.service = service;
    }

    @Override
    public WallboxMessage<DeviceReportThree> call(WallboxRawMessage rawMessage) {
        return this.service.mapToReportThree(rawMessage);
    }

    public static WallboxCommunicationService.ReportMapper<DeviceReportThree> create(WallboxCommunicationService service) {
        return new WallboxCommunicationServiceLambda9(service);
    }
}
