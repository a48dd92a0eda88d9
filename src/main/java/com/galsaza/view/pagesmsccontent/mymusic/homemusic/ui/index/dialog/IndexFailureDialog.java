/*
 * Reports an indexing failure, with text and buttons chosen by server.isAmp(). Amp servers get
 * connection-error text and a got-it button. Other servers get access-error text, a retry that
 * restarts indexing through IndexStarter with the given callback, and a cancel. The tips text
 * opens the feedback screen, and each button closes the dialog.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.dialog;

import android.content.Context;
import android.view.View;

import app.setup.ViewAdapter;
import veltefen.StringResources;
import com.zentalia.wiimu.common.widget.dialog.XDialog;
import com.galsaza.databinding.DialogIndexFailureOfUnAccessBinding;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexStarter;
import yk.ProgressListener;

public class IndexFailureDialog extends XDialog<DialogIndexFailureOfUnAccessBinding> implements ViewAdapter {
    private final NasServer server;
    private final ProgressListener callback;

    public IndexFailureDialog(Context context, NasServer server, ProgressListener callback) {
        super(context);
        this.server = server;
        this.callback = callback;
    }

    @Override
    public void onInitListener(DialogIndexFailureOfUnAccessBinding viewBinding) {
        super.onInitListener(viewBinding);

        viewBinding.tips.setOnClickListener(this::onTipsClick);
        // The recommend label is gotIt for amp servers and retry for the rest.
        viewBinding.actions.setRecommend(server.isAmp() ? StringResources.gotIt : StringResources.retry, this::onRecommendClick);
        // The flag passed with cancel is false for amp servers, so they get no enabled second
        // action.
        viewBinding.actions.setOther(StringResources.cancel, !server.isAmp(), this::onOtherClick);
    }

    @Override
    public void onInitView(DialogIndexFailureOfUnAccessBinding viewBinding) {
        super.onInitView(viewBinding);

        String title = server.isAmp() ? IndexClient.LocalizedStrings.connectionErrorTitle : IndexClient.LocalizedStrings.accessErrorTitle;
        String tips = server.isAmp() ? IndexClient.LocalizedStrings.connectionErrorDetails : IndexClient.LocalizedStrings.accessErrorDetails;
        viewBinding.title.setText(title);
        // highlight marks the feedback phrase inside the details text, and tapping anywhere on the
        // tips view opens feedback.
        viewBinding.tips.setText(IndexClient.highlight(tips, "send us feedback >"));
    }

    @Override
    public View getAdaptRootView() {
        return getViewBinding().getRoot();
    }

    private void onRecommendClick(View view) {
        // Indexing restarts only for non-amp servers with a non-null callback, but the dialog
        // closes in every case.
        if (!server.isAmp() && callback != null) {
            IndexStarter.start(server, callback);
        }
        dismiss();
    }

    private void onOtherClick(View view) {
        dismiss();
    }

    private void onTipsClick(View view) {
        IndexClient.openFeedback(getContext());
        dismiss();
    }
}
