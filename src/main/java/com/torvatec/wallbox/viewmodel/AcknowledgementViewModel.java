/*
 * Builds a read-only holder for the acknowledgements screen. The static build factory fills a
 * title from string resources and a notice body read from an asset file, and the getters hand both
 * back.
 */
package com.torvatec.wallbox.viewmodel;

import android.content.Context;

import com.torvatec.wallbox.AndroidSdkUtils;
import com.torvatec.wallbox.R;

import java.io.IOException;

/**
 *  Contains the logic and data used for the acknowledgements screen
 */
public class AcknowledgementViewModel {

    private String nettyProjectTitle;
    private String nettyProjectNoticeBody;

    private AcknowledgementViewModel() {}

    public String getNettyProjectTitle() {
        return nettyProjectTitle;
    }

    public String getNettyProjectNoticeBody() {
        return nettyProjectNoticeBody;
    }

    /**
     * Any IOException from reading the asset goes to the caller, so a half-filled model is never
     * returned.
     */
    public static AcknowledgementViewModel build(Context context) throws IOException {
        AcknowledgementViewModel viewModel = new AcknowledgementViewModel();

        viewModel.nettyProjectTitle = context.getString(R.string.acknowledgements_netty_project_title);
        viewModel.nettyProjectNoticeBody =
                AndroidSdkUtils.readFromAssets(context, "notices/netty.notice.txt");

        return viewModel;
    }
}
