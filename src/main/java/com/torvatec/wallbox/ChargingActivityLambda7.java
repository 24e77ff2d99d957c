package com.torvatec.wallbox;

import android.view.View;

final class ChargingActivityLambda7 implements View.OnClickListener {
    private final ChargingActivity activity;

    private ChargingActivityLambda7(final ChargingActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(ChargingActivity activity) {
        return new ChargingActivityLambda7(activity);
    }

    public static View.OnClickListener lambdaFactory$(final ChargingActivity activity) {
        return new ChargingActivityLambda7(activity);
    }

    @Override
    public void onClick(final View view) {
        activity.onHelpItemClicked(view);
    }
}
