package com.torvatec.wallbox;

import rx.functions.Action1;

final class ChargingActivityLambda13 implements Action1 {
    private final ChargingActivity activity;
    private final String deviceId;

    private ChargingActivityLambda13(final ChargingActivity activity, final String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    private static Action1 get$Lambda(ChargingActivity activity, String deviceId) {
        return new ChargingActivityLambda13(activity, deviceId);
    }

    public static Action1 lambdaFactory$(final ChargingActivity activity, final String deviceId) {
        return new ChargingActivityLambda13(activity, deviceId);
    }

    @Override
    public void call(final Object value) {
        activity.onDeviceDeleteError(deviceId, (Throwable) value);
    }
}
