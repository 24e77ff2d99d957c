package com.torvatec.wallbox.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A progress dialog whose horizontal bar runs from right to left in right-to-left languages.
 */
public class ReversibleProgressDialog extends ProgressDialog {

    public ReversibleProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            findViewById(android.R.id.progress).setScaleX(-1f);
        }
    }
}
