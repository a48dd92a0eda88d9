/*
 * Invites the user to build a library for a server, with the server's friendly name set into the
 * title and highlighted. The go-to-build button hands the click to the caller's listener and then
 * closes. Not now only closes. The body shows fixed descriptive and improvement strings from
 * IndexClient.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.dialog;

import android.content.Context;
import android.text.Spanned;
import android.view.View;

import veltefen.StringResources;
import com.zentalia.wiimu.common.widget.dialog.XDialog;
import com.galsaza.databinding.DialogIndexGuidanceBinding;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;

public class IndexGuidanceDialog extends XDialog<DialogIndexGuidanceBinding> {
    private final NasServer server;
    private final View.OnClickListener listener;

    public IndexGuidanceDialog(Context context, NasServer server, View.OnClickListener listener) {
        super(context);
        this.server = server;
        this.listener = listener;
    }

    @Override
    public void onInitListener(DialogIndexGuidanceBinding viewBinding) {
        super.onInitListener(viewBinding);

        viewBinding.actions.setRecommend(IndexClient.LocalizedStrings.goToBuildLabel, this::onRecommendClick);
        viewBinding.actions.setOther(StringResources.notNow, this::onOtherClick);
    }

    @Override
    public void onInitView(DialogIndexGuidanceBinding viewBinding) {
        super.onInitView(viewBinding);
        viewBinding.title.setText(buildTitle());
        viewBinding.tips.setText(IndexClient.LocalizedStrings.experienceDesc);
        viewBinding.improvementTitle.setText(IndexClient.LocalizedStrings.keyImprovementsLabel);
        viewBinding.improvementContent.setText(IndexClient.LocalizedStrings.improvementsList);
    }

    private void onRecommendClick(View view) {
        // listener is not null-checked, so callers must pass one or this click throws before
        // dismiss runs.
        listener.onClick(view);
        dismiss();
    }

    private void onOtherClick(View view) {
        dismiss();
    }

    public Spanned buildTitle() {
        // A null server gives an empty name, so the format call below still receives its argument.
        String friendlyName = this.server != null ? server.getFriendlyName() : "";
        // String.format substitutes the name into buildLibraryDesc, and highlight then marks that
        // same name within the result.
        String title = String.format(IndexClient.LocalizedStrings.buildLibraryDesc, friendlyName);
        return IndexClient.highlight(title, friendlyName);
    }
}
