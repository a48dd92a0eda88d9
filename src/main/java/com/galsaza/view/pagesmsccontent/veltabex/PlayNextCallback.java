/*
 * Last step of play next when the track was not in the current queue. After playAlbumFromQueue
 * reports back, it closes the options dialog and the loading view. It then shows either a
 * next-to-play tip with the track title or the add-failed tip.
 */
package com.galsaza.view.pagesmsccontent.veltabex;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.Map;

import callback.ResultCallback;

import app.resources3.ResourceUtils;

class PlayNextCallback implements ResultCallback<Map> {
    final AddTrackToQueueCallback parent;

    PlayNextCallback(AddTrackToQueueCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Map map) {
        parent.fragment.postDismissOptions();
        parent.fragment.dismissLoadingView();
        WAApplication.instance.showDialogTip(parent.fragment.getActivity(), true, ResourceUtils.getString("veltabex_Next_To_Play") + " " + parent.albumInfo.title);
    }

    @Override
    public void onFailure(Throwable t) {
        this.parent.fragment.postDismissOptions();
        this.parent.fragment.dismissLoadingView();
        WAApplication.instance.showDialogTip(this.parent.fragment.getActivity(), true, ResourceUtils.getString("veltabex_Added_failed"));
    }
}
