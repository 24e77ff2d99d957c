package com.torvatec.wallbox;

import android.view.View;

final class ChargingActivityLambda8 implements View.OnClickListener {
    private final ChargingActivity activity;

    private ChargingActivityLambda8(final ChargingActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(ChargingActivity activity) {
        return new ChargingActivityLambda8(activity);
    }

    public static View.OnClickListener lambdaFactory$(final ChargingActivity activity) {
        return new ChargingActivityLambda8(activity);
    }

    @Override
    public void onClick(final View view) {
        activity.onChargingViewClicked(view);
    }
}
