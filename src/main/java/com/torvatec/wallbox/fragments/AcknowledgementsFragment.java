/*
 * Shows the acknowledgements help page: builds an AcknowledgementViewModel from the activity,
 * inflates the acknowledgements layout through data binding, and hands the model to it. It also
 * supplies a fixed page title from a string resource.
 */
package com.torvatec.wallbox.fragments;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvatec.wallbox.R;
import com.torvatec.wallbox.databinding.FragmentAcknowledgementsBinding;
import com.torvatec.wallbox.viewmodel.AcknowledgementViewModel;

import java.io.IOException;

public class AcknowledgementsFragment extends HelpSubFragment implements IHaveStaticTitle {

    private static final String TAG = "AcknowledgementsFragmen";

    AcknowledgementViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The model is built before inflation so that setVm receives it in the same call.
        buildViewModel();

        FragmentAcknowledgementsBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_acknowledgements, container, false);
        // Keeps the inflated root in the rootView field shared with HelpSubFragment.
        rootView = binding.getRoot();
        binding.setVm(viewModel);
        return rootView;
    }

    private void buildViewModel() {
        try {
            viewModel = AcknowledgementViewModel.build(getActivity());
        } catch (IOException e) {
            Log.e(TAG, "buildViewModel: error loading view model", e);
        }
    }

    @Override
    public String getTitle(Context context) {
        // The title comes only from a resource and does not depend on any fragment state.
        return context.getString(R.string.help_acknowledgements_title);
    }
}
