package com.torvatec.wallbox.fragments;

import android.content.Context;

/**
 * A fragment whose toolbar title is its own, not the current device's name.
 */
public interface IHaveStaticTitle {
    String getTitle(Context context);
}
