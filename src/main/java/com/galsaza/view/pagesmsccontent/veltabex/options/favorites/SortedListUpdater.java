/*
 * Final main-thread step of a favorites rebuild: it shows the empty hint if the result is empty or
 * hides it otherwise, then hands the list to the adapter and redraws it.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options.favorites;

import java.util.List;

class SortedListUpdater implements Runnable {
    final FragFavoriteArtists artists;
    final List items;

    SortedListUpdater(FragFavoriteArtists artists, List items) {
        this.artists = artists;
        this.items = items;
    }

    @Override
    public void run() {
        if (items.size() == 0) {
            artists.setEmptyHintVisible(true);
        } else {
            artists.setEmptyHintVisible(false);
        }
        if (artists.adapter == null) {
            return;
        }

        artists.adapter.setData(items);
        artists.adapter.notifyDataSetChanged();
    }
}
