/*
 * Inflates the help layout and wires its acknowledgements view to open AcknowledgementsFragment
 * through the host activity. The toolbar title comes from getTitle rather than from the current
 * device.
 */
package com.torvatec.wallbox.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvatec.wallbox.ChargingActivity;
import com.torvatec.wallbox.R;

/**
 * The help screen; opens the acknowledgements page.
 */
public class HelpFragment extends Fragment implements IHaveStaticTitle {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        view.findViewById(R.id.help_acknowledgements).setOnClickListener(v -> onAcknowledgementsClicked());
        return view;
    }

    /**
     * Casts the host to ChargingActivity, so the click works only inside that activity; elsewhere
     * it throws ClassCastException.
     */
    private void onAcknowledgementsClicked() {
        ((ChargingActivity) getActivity()).showFragment(new AcknowledgementsFragment());
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.help);
    }
}
