package com.torvatec.wallbox;

import android.view.View;

final class ChargingActivityLambda6 implements View.OnClickListener {
    private final ChargingActivity activity;

    private ChargingActivityLambda6(final ChargingActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(ChargingActivity activity) {
        return new ChargingActivityLambda6(activity);
    }

    public static View.OnClickListener lambdaFactory$(final ChargingActivity activity) {
        return new ChargingActivityLambda6(activity);
    }

    @Override
    public void onClick(final View view) {
        activity.onHeaderClicked(view);
    }
}
