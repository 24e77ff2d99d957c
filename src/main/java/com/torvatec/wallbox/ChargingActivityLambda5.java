package com.torvatec.wallbox;

import android.support.v4.app.FragmentManager;

final class ChargingActivityLambda5 implements FragmentManager.OnBackStackChangedListener {
    private final ChargingActivity activity;

    private ChargingActivityLambda5(final ChargingActivity activity) {
        this.activity = activity;
    }

    private static FragmentManager.OnBackStackChangedListener get$Lambda(ChargingActivity activity) {
        return new ChargingActivityLambda5(activity);
    }

    public static FragmentManager.OnBackStackChangedListener lambdaFactory$(final ChargingActivity activity) {
        return new ChargingActivityLambda5(activity);
    }

    @Override
    public void onBackStackChanged() {
        activity.onBackStackChanged();
    }
}
