package com.torvatec.wallbox;

import com.torvatec.wallbox.viewmodel.DrawerDeviceItemModel;

final class ChargingActivityDeviceListControllerLambda2 implements DrawerDeviceItemModel.DeviceEventListener {
    private final ChargingActivity.DeviceListController controller;

    private ChargingActivityDeviceListControllerLambda2(final ChargingActivity.DeviceListController controller) {
        this.controller = controller;
    }

    private static DrawerDeviceItemModel.DeviceEventListener get$Lambda(ChargingActivity.DeviceListController controller) {
        return new ChargingActivityDeviceListControllerLambda2(controller);
    }

    public static DrawerDeviceItemModel.DeviceEventListener lambdaFactory$(final ChargingActivity.DeviceListController controller) {
        return new ChargingActivityDeviceListControllerLambda2(controller);
    }

    @Override
    public void onEvent(final String deviceId) {
        controller.onDeleteClicked(deviceId);
    }
}
