/*
 * Shows a server's index statistics while it is in one indexing mode, titled with the server's
 * friendly name. Rescan posts a StartIndex event instead of starting work directly. The other
 * action calls setMode with 0 for this server, and otherActionEnabled decides whether that action
 * is enabled. Close and both actions dismiss the dialog.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.dialog;

import android.content.Context;
import android.view.View;

import com.zentalia.wiimu.common.widget.dialog.XDialog;
import com.galsaza.databinding.DialogIndexSwitchModeOfLegacyBinding;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager;

public class IndexSwitchLegacyModeDialog extends XDialog<DialogIndexSwitchModeOfLegacyBinding> {
    private NasServer server;
    private boolean otherActionEnabled;

    public IndexSwitchLegacyModeDialog(Context context, NasServer server, boolean otherActionEnabled) {
        super(context);
        this.server = server;
        this.otherActionEnabled = otherActionEnabled;
    }

    @Override
    public void onInitView(DialogIndexSwitchModeOfLegacyBinding viewBinding) {
        super.onInitView(viewBinding);

        // A null server leaves the title empty, but buildSummary below still receives null.
        viewBinding.title.setText(server == null ? "" : server.getFriendlyName());
        viewBinding.close.setOnClickListener(this::onCloseClick);
        viewBinding.countResult
                .setResultTitle(IndexClient.LocalizedStrings.statisticsTitle)
                .setResult(IndexManager.getInstance().buildSummary(server))
                .setRecommendAction(IndexClient.LocalizedStrings.rescanLabel, this::onRecommendClick)
                .setOtherAction(IndexClient.LocalizedStrings.switchLegacyTitle, otherActionEnabled, this::onOtherClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onRecommendClick(View view) {
        // Whatever observes IndexClient events decides how to start the scan, so the dialog needs
        // no server here.
        IndexClient.postEvent(IndexClient.Event.Type.StartIndex);
        dismiss();
    }

    private void onOtherClick(View view) {
        // Mode 0 is requested here, while SwitchModeBottomList requests mode 1.
        IndexClient.setMode(server, 0);
        dismiss();
    }
}
