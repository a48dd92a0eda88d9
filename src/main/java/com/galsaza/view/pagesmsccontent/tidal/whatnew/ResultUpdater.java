/*
 * Merges one fetched page into the fragment's state on the main thread. The page is stored in the
 * tab's page list at the index the request carried, the tab's flat item list is rebuilt from all
 * its pages, and the matching adapter is told to redraw. The work is done while holding the
 * FragTiDalWhatsNewDetail class lock.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.util.Log;

import java.util.List;

class ResultUpdater implements Runnable {
    final SearchCallback callback;
    final String type;
    final List items;

    ResultUpdater(SearchCallback callback, String type, List items) {
        this.callback = callback;
        this.type = type;
        this.items = items;
    }

    @Override
    public void run() {
        synchronized (FragTiDalWhatsNewDetail.class) {
            // Map the result type to 0 = playlists, 1 = albums, 2 = tracks
            String str = type;
            // Stays 65535 when the type matches none of the three names, so no branch runs and
            // nothing changes.
            char cChar = 65535;
            int i = str.hashCode();
            // A hash match is always confirmed with equals, so only the exact strings "playlists",
            // "albums" and "tracks" pick a branch.
            if (i != -1865828127) {
                if (i != -1415163932) {
                    if (i == -865716088 && str.equals("tracks")) {
                        cChar = 2;
                    }
                } else if (str.equals("albums")) {
                    cChar = 1;
                }
            } else if (str.equals("playlists")) {
                cChar = 0;
            }

            if (cChar == 0) {
                Log.e("FragTiDalWhatsNewDetail", "mPlaylists size0 = " + callback.detail.albumItems.size() + " page = " + callback.page);
                // A page index already in the list is replaced; otherwise the page is added to the
                // end. With pages 0 and 1 stored, a refetched page 1 replaces the second entry and
                // page 2 becomes the third.
                if (callback.detail.playlistPages.size() > callback.page) {
                    callback.detail.playlistPages.set(callback.page, items);
                } else {
                    callback.detail.playlistPages.add(items);
                }
                // The flat list is rebuilt from every stored page in order, skipping null entries,
                // so its size is again the next offset.
                callback.detail.playlistItems.clear();
                for (List list : (List<List>) callback.detail.playlistPages) {
                    if (list != null) {
                        callback.detail.playlistItems.addAll(list);
                    }
                }
                Log.e("FragTiDalWhatsNewDetail", "mPlaylists size1 = " + callback.detail.playlistItems.size());
                // The adapter holds this same list object, so a redraw is enough to show the new
                // items.
                callback.detail.playlistsAdapter.notifyDataSetChanged();
            } else if (cChar == 1) {
                Log.e("FragTiDalWhatsNewDetail", "mAlbums size0 = " + callback.detail.albumItems.size() + " page = " + callback.page);
                if (callback.detail.albumPages.size() > callback.page) {
                    callback.detail.albumPages.set(callback.page, items);
                } else {
                    callback.detail.albumPages.add(items);
                }
                callback.detail.albumItems.clear();
                for (List list : (List<List>) callback.detail.albumPages) {
                    if (list != null) {
                        callback.detail.albumItems.addAll(list);
                    }
                }
                Log.e("FragTiDalWhatsNewDetail", "mAlbums size1 = " + callback.detail.albumItems.size());
                callback.detail.albumsAdapter.notifyDataSetChanged();
            } else if (cChar == 2) {
                Log.e("FragTiDalWhatsNewDetail", "mTracks size0 = " + callback.detail.albumItems.size() + " page = " + callback.page);
                if (callback.detail.trackPages.size() > callback.page) {
                    callback.detail.trackPages.set(callback.page, items);
                } else {
                    callback.detail.trackPages.add(items);
                }
                callback.detail.trackItems.clear();
                for (List list : (List<List>) callback.detail.trackPages) {
                    if (list != null) {
                        callback.detail.trackItems.addAll(list);
                    }
                }
                Log.e("FragTiDalWhatsNewDetail", "mTracks size1 = " + callback.detail.trackItems.size());
                callback.detail.tracksAdapter.notifyDataSetChanged();
            }
        }
    }
}
