/*
 * Second step of play next for a track already in the queue. Once its queue position has been
 * read, the track is inserted again as next to play and the result goes to
 * AlreadyQueuedPlayNextCallback. If the read fails, the options dialog and loading view close and
 * the add-failed tip appears.
 */
package com.galsaza.view.pagesmsccontent.veltabex;

import com.galsaza.app.WAApplication;
import com.galsaza.service.PlaybackQueueHelper;

import java.util.Map;

import callback.ResultCallback;

import app.resources3.ResourceUtils;

class AlreadyQueuedCallback implements ResultCallback<Map> {
    final AddTrackToQueueCallback parent;

    AlreadyQueuedCallback(AddTrackToQueueCallback addTrackToQueueCallback) {
        this.parent = addTrackToQueueCallback;
    }

    @Override
    public void onSuccess(Map map) {
        // The returned map is not read; only the success of the range request decides that the
        // insert goes ahead.
        PlaybackQueueHelper.playAlbumFromQueue(parent.fragment.queueSourceItem, parent.albumInfo, 1, new AlreadyQueuedPlayNextCallback(this));
    }

    @Override
    public void onFailure(Throwable error) {
        parent.fragment.postDismissOptions();
        parent.fragment.dismissLoadingView();
        WAApplication.instance.showDialogTip(parent.fragment.getActivity(), true, ResourceUtils.getString("veltabex_Added_failed"));
    }
}
