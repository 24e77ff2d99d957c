package com.torvatec.wallbox.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A page opened from the help screen; the back key returns to the help screen.
 */
public abstract class HelpSubFragment extends Fragment {

    protected View rootView;
}
