/*
 * An empty preference screen, created with the host activity as context, becomes the fragment's
 * content; no preferences are added to it here.
 */
package com.torvatec.wallbox.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The settings screen's content, shown by SettingsActivity.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
    }
}
