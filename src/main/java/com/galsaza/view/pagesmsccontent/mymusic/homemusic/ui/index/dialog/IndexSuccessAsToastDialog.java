/*
 * Shows a short scan-complete notice whose subtitle names the server, highlighted inside the
 * songs-found text. It attaches to the topmost activity instead of a passed Context, can be
 * cancelled, and its OK button closes it.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.dialog;

import android.view.View;

import veltefen.StringResources;
import com.zentalia.wiimu.common.widget.dialog.XDialog;
import com.galsaza.databinding.DialogIndexSuccessAsToastBinding;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient;

public class IndexSuccessAsToastDialog extends XDialog<DialogIndexSuccessAsToastBinding> {
    private final String serverName;

    public IndexSuccessAsToastDialog(String serverName) {
        // The context comes from ActivityUtils.getTopActivity(), so an activity must be in front
        // when the dialog is constructed.
        super(com.blankj.utilcode.util.ActivityUtils.getTopActivity());
        this.serverName = serverName;
    }

    @Override
    public void onInitListener(DialogIndexSuccessAsToastBinding viewBinding) {
        super.onInitListener(viewBinding);
        viewBinding.ok.setOnClickListener(this::onCloseClick);
    }

    @Override
    public void onInitView(DialogIndexSuccessAsToastBinding viewBinding) {
        super.onInitView(viewBinding);
        // The back key can cancel the dialog in addition to the OK button.
        setCancelable(true);
        viewBinding.title.setText(IndexClient.LocalizedStrings.scanCompleteText);
        viewBinding.subTitle.setText(IndexClient.highlight(String.format(IndexClient.LocalizedStrings.songsFoundFormat, serverName), serverName));
        viewBinding.ok.setText(StringResources.ok);
        // This replaces the OK listener set in onInitListener; both handlers only dismiss, so the
        // order of the two init calls doesn't change the result.
        viewBinding.ok.setOnClickListener(this::onOkClick);
    }

    private void onOkClick(View view) {
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
