/*
 * Last step of play next for a track that was already in the queue. It reaches the fragment and
 * the chosen track through two parent links. It closes the options dialog and the loading view on
 * both outcomes. On success it shows a next-to-play tip with the track title, and on failure the
 * add-failed tip.
 */
package com.galsaza.view.pagesmsccontent.veltabex;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.Map;

import callback.ResultCallback;

import app.resources3.ResourceUtils;

class AlreadyQueuedPlayNextCallback implements ResultCallback<Map> {
    final AlreadyQueuedCallback parent;

    AlreadyQueuedPlayNextCallback(AlreadyQueuedCallback alreadyQueuedCallback) {
        this.parent = alreadyQueuedCallback;
    }

    @Override
    public void onSuccess(Map map) {
        // postDismissOptions goes through the fragment's handler, so the dialog closes on that
        // handler's thread wherever this callback is called from.
        parent.parent.fragment.postDismissOptions();
        parent.parent.fragment.dismissLoadingView();
        WAApplication.instance.showDialogTip(parent.parent.fragment.getActivity(), true, ResourceUtils.getString("veltabex_Next_To_Play") + " " + parent.parent.albumInfo.title);
    }

    @Override
    public void onFailure(Throwable t) {
        parent.parent.fragment.postDismissOptions();
        parent.parent.fragment.dismissLoadingView();
        WAApplication.instance.showDialogTip(parent.parent.fragment.getActivity(), true, ResourceUtils.getString("veltabex_Added_failed"));
    }
}
