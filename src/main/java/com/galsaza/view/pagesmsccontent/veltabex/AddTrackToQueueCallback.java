/*
 * Refreshes the fragment's copy of the device queue, then inserts the chosen track as next to
 * play. The new queue snapshot replaces the old list. A track matching on title, album and artist
 * or creator first has its queue position read through AlreadyQueuedCallback before it is
 * inserted. An unmatched track is inserted at once through PlayNextCallback. If the queue cannot
 * be read, nothing is inserted and the add-failed tip is shown.
 */
package com.galsaza.view.pagesmsccontent.veltabex;

import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlaybackQueueHelper;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

import app.resources3.ResourceUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceService;

class AddTrackToQueueCallback implements DeviceService.PlayQueueCallback {
    final FragVeltabexBase fragment;
    final AlbumInfo albumInfo;

    AddTrackToQueueCallback(FragVeltabexBase fragment, AlbumInfo albumInfo) {
        this.fragment = fragment;
        this.albumInfo = albumInfo;
    }

    @Override
    public void onSuccess(SourceCurrentQueueItem queueList) {
        // The list is cleared and refilled, so the match below only sees the snapshot that was
        // just returned.
        if (fragment.currentQueueList != null) {
            fragment.currentQueueList.clear();
        }
        for (int i = 0; i < queueList.tracksList.size(); i++) {
            AlbumInfo albumInfo = queueList.tracksList.get(i);
            fragment.currentQueueList.add(albumInfo);
        }

        if (fragment.currentQueueList != null) {
            // Queue positions count from 1. If the third entry matches, the counter has risen
            // twice, so fetchQueueRange is asked for positions 3 to 3.
            int currentIndex = 1;
            boolean isExist = false;
            for (AlbumInfo item : fragment.currentQueueList) {
                // The artist fields or the creator fields may match, but title and album must both
                // be equal.
                if (item.title.equals(this.albumInfo.title) && item.album.equals(this.albumInfo.album)
                        && (item.artist.equals(this.albumInfo.artist) || item.creator.equals(this.albumInfo.creator))) {
                    PlaybackQueueHelper.fetchQueueRange(currentIndex, currentIndex, new AlreadyQueuedCallback(this));
                    isExist = true;
                    break;
                }
                currentIndex++;
            }

            if (!isExist) {
                // The same insert call appears in AlreadyQueuedCallback, with position 1 and the
                // fragment's queueSourceItem, which handleSongOption filled in before play next
                // began.
                PlaybackQueueHelper.playAlbumFromQueue(fragment.queueSourceItem, this.albumInfo, 1, new PlayNextCallback(this));
            }
        }
    }

    @Override
    public void onFailure(Throwable e) {
        this.fragment.postDismissOptions();
        this.fragment.dismissLoadingView();
        WAApplication.instance.showDialogTip(this.fragment.getActivity(), true, ResourceUtils.getString("veltabex_Added_failed"));
    }
}
