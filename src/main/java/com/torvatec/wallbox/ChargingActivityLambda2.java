package com.torvatec.wallbox;

import rx.functions.Action1;

final class ChargingActivityLambda2 implements Action1 {
    private final ChargingActivity activity;

    private ChargingActivityLambda2(final ChargingActivity activity) {
        this.activity = activity;
    }

    private static Action1 get$Lambda(ChargingActivity activity) {
        return new ChargingActivityLambda2(activity);
    }

    public static Action1 lambdaFactory$(final ChargingActivity activity) {
        return new ChargingActivityLambda2(activity);
    }

    @Override
    public void call(final Object value) {
        activity.onCurrentWallboxPictureChanged((Boolean) value);
    }
}
