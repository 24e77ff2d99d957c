/*
 * Supplies static data-binding adapters. One sets an ImageView's picture from a resource id bound
 * to android:src. The other switches an ImageButton's enabled and clickable flags together.
 */
package com.torvatec.wallbox.viewmodel;

import android.databinding.BindingAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

public class DataBindingAdapters {

    private DataBindingAdapters() {
    }

    @BindingAdapter("android:src")
    public static void setImageViewSource(ImageView iv, int resource) {
        iv.setImageResource(resource);
    }

    @BindingAdapter("imgButtonEnabled")
    public static void setImageButtonEnabled(ImageButton iv, boolean enabled) {
        iv.setEnabled(enabled);
        iv.setClickable(enabled);
    }
}
