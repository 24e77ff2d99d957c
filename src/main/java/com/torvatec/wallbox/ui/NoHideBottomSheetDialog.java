package com.torvatec.wallbox.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

/**
 * A bottom sheet dialog that cannot be dragged away.
 */
public class NoHideBottomSheetDialog extends BottomSheetDialog {

    public NoHideBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // the content view sits in the sheet (design_bottom_sheet), which carries the behavior
        BottomSheetBehavior.from((View) view.getParent()).setHideable(false);
    }
}
