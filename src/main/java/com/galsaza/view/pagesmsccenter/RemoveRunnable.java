/*
 * Applies a successful single-row delete to the activity's list on the main thread. If the removed
 * row matches the device's current track by creator, album and title, playback first moves to the
 * following row, wrapping to the first. The row is then taken out of queueItems, the song count,
 * empty view and buttons are updated, and the list gets a new adapter with its scroll spot
 * restored. With no current device or album info, or with a position not inside the list, the run
 * ends and the list stays as it was.
 */
package com.galsaza.view.pagesmsccenter;

import android.view.View;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlaybackQueueHelper;

import app.resources3.ResourceUtils;

class RemoveRunnable implements Runnable {
    final DeleteCallback callback;

    RemoveRunnable(DeleteCallback deleteCallback) {
        callback = deleteCallback;
    }

    @Override
    public void run() {
        // The spinner from deleteItem is hidden before any check, so the early returns below leave
        // no spinner showing.
        callback.activity.hideLoading();
        if (callback.activity.queueItems != null && callback.activity.queueItems.size() > 0) {
            if (callback.position <= callback.activity.queueItems.size()) {
                DeviceItem deviceItem = WAApplication.instance.currentDevice;
                if (deviceItem == null)
                    return;
                DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
                if (deviceInfoExt == null) {
                    return;
                }
                AlbumInfo albumInfo1 = deviceInfoExt.albumInfo;
                if (albumInfo1 == null) {
                    return;
                }
                // From here on, position must be a valid 0-based index, below the current size.
                if (callback.activity.queueItems != null && callback.activity.queueItems.size() > 0) {
                    if (callback.position >= callback.activity.queueItems.size()) {
                        return;
                    }
                    AlbumInfo albumInfo2 = (AlbumInfo) callback.activity.queueItems.get(callback.position);
                    if (albumInfo2 == null) {
                        return;
                    }
                    String creator = albumInfo1.creator;
                    // The current track is matched by creator, album and title, all non-null, not
                    // by URI.
                    if ((creator != null) && (albumInfo1.album != null) && (albumInfo1.title != null)) {
                        String creator1 = albumInfo2.creator;
                        if ((creator1 != null) && (albumInfo2.album != null) && (albumInfo2.title != null) && (creator.equals(creator1)) && (albumInfo1.album.equals(albumInfo2.album)) && (albumInfo1.title.equals(albumInfo2.title))) {
                            // the removed track is playing: continue with the following one, or wrap to the first
                            int size = callback.activity.queueItems.size();
                            int nextIndex;
                            int playIndex;
                            // With 5 rows, removing row 1 plays at index 1, where row 2's track
                            // sits once row 1 is gone. Removing row 4, the last row, wraps to
                            // index 0. With a single row the value is -1, and nothing is played.
                            if (size > 1) {
                                playIndex = callback.position;
                                if (playIndex != size - 1) {
                                    nextIndex = playIndex + 1;
                                } else {
                                    nextIndex = 0;
                                    playIndex = nextIndex;
                                }
                            } else {
                                nextIndex = -1;
                                playIndex = nextIndex;
                            }
                            if (nextIndex > -1) {
                                try {
                                    AlbumInfo albumInfo3 = (AlbumInfo) callback.activity.queueItems.get(nextIndex);
                                    // The queue's source name goes to playUri, as in playItem; a
                                    // failure here is printed and the removal goes on.
                                    String nextPlayUrl = albumInfo3.sourceType;
                                    PlaybackQueueHelper.playUri(nextPlayUrl, playIndex);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    try {
                        // After the removal, more than one remaining track gets the plural label;
                        // with one or none left, the scroll spot goes back to 0.
                        callback.activity.queueItems.remove(callback.position);
                        if (callback.activity.queueItems != null) {
                            if (callback.activity.queueItems.size() > 1) {
                                callback.activity.songCountView.setText(callback.activity.queueItems.size() + " " + ResourceUtils.getString("mymusic__Songs"));
                                callback.activity.scrollPosition = callback.activity.listView.getFirstVisiblePosition();
                            } else {
                                callback.activity.songCountView.setText(callback.activity.queueItems.size() + " " + ResourceUtils.getString("mymusic__Song"));
                                callback.activity.scrollPosition = 0;
                            }
                        }
                        // Clear and Edit are disabled once no rows remain.
                        if ((callback.activity.queueItems == null) || (callback.activity.queueItems.size() <= 0))
                            callback.activity.setButtonsEnabled(false);
                        // A new adapter shows the shorter list; an exception here is printed and
                        // the steps below still run.
                        callback.activity.listView.setAdapter(callback.activity.createAdapter());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The saved scroll spot is restored only while it is inside the list, and the
                    // empty message appears when no rows remain.
                    if (callback.activity.queueItems != null && callback.activity.queueItems.size() > 0) {
                        if (callback.activity.scrollPosition < callback.activity.queueItems.size())
                            callback.activity.listView.setSelection(callback.activity.scrollPosition);
                        callback.activity.emptyView.setVisibility(View.GONE);
                    } else {
                        callback.activity.emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
