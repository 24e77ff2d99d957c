package com.torvatec.wallbox;

import java.util.List;

import rx.functions.Action1;

final class ChargingActivityLambda3 implements Action1 {
    private final ChargingActivity activity;

    private ChargingActivityLambda3(final ChargingActivity activity) {
        this.activity = activity;
    }

    private static Action1 get$Lambda(ChargingActivity activity) {
        return new ChargingActivityLambda3(activity);
    }

    public static Action1 lambdaFactory$(final ChargingActivity activity) {
        return new ChargingActivityLambda3(activity);
    }

    @Override
    public void call(final Object value) {
        activity.onDevicesChanged((List) value);
    }
}
