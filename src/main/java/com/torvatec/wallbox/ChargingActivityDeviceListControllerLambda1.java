package com.torvatec.wallbox;

import rx.functions.Action1;

final class ChargingActivityDeviceListControllerLambda1 implements Action1 {
    private final ChargingActivity.DeviceListController controller;

    private ChargingActivityDeviceListControllerLambda1(final ChargingActivity.DeviceListController controller) {
        this.controller = controller;
    }

    private static Action1 get$Lambda(ChargingActivity.DeviceListController controller) {
        return new ChargingActivityDeviceListControllerLambda1(controller);
    }

    public static Action1 lambdaFactory$(final ChargingActivity.DeviceListController controller) {
        return new ChargingActivityDeviceListControllerLambda1(controller);
    }

    @Override
    public void call(final Object value) {
        controller.onAddDeviceTextClicked((Void) value);
    }
}
