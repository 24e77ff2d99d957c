package com.torvatec.wallbox;

import rx.functions.Action1;

final class ChargingActivityLambda4 implements Action1 {
    private static final ChargingActivityLambda4 instance = new ChargingActivityLambda4();

    private ChargingActivityLambda4() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(final Object value) {
        ChargingActivity.logDeviceChangesError((Throwable) value);
    }
}
