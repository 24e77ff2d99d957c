package com.torvatec.wallbox;

import android.view.View;

final class ChargingActivityLambda9 implements View.OnClickListener {
    private final ChargingActivity activity;

    private ChargingActivityLambda9(final ChargingActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(ChargingActivity activity) {
        return new ChargingActivityLambda9(activity);
    }

    public static View.OnClickListener lambdaFactory$(final ChargingActivity activity) {
        return new ChargingActivityLambda9(activity);
    }

    @Override
    public void onClick(final View view) {
        activity.onDeviceInfoClicked(view);
    }
}
