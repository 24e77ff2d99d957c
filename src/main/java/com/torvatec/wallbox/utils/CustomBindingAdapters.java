/*
 * Data-binding adapters that let layouts set a TextView's compound drawable from a resource id and
 * switch on clickable links.
 */
package com.torvatec.wallbox.utils;

import android.databinding.BindingAdapter;
import android.support.annotation.DrawableRes;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Contains custom binding adapter methods for text views.
 */
public final class CustomBindingAdapters {

    private CustomBindingAdapters() { }

    @BindingAdapter("android:drawableLeft")
    public static void setDrawableLeft(TextView textView, @DrawableRes int res) {
        // Only the left slot is set; the zero ids leave the other slots empty, and a res of 0
        // clears the left drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    @BindingAdapter("android:drawableStart")
    public static void setDrawableStart(TextView textView, @DrawableRes int res) {
        // Relative variant: the start slot moves to the right side in right-to-left layouts.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, 0, 0);
    }

    @BindingAdapter("usesHtmlAnchors")
    public static void usesHtmlAnchors(TextView textView, boolean val) {
        // False leaves whatever movement method the view already has.
        if (val) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
