/*
 * Final stage of the favorites load: takes the channel lists built for the favorites item and
 * passes the first one to the shared result as type 4, together with the caller's callback. On an
 * error or an empty list it passes null instead, and it forwards any error to that callback.
 */
package com.zentalia.lpmscalmradio;

import app.callbacks.ListLoadCallback;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.List;

class ChannelsCallback implements ListLoadCallback {

    final FavoritesCallback favorites;


    ChannelsCallback(FavoritesCallback favorites) {
        this.favorites = favorites;
    }

    @Override
    public void onError(Exception exception) {
        this.favorites.result.setResultByType(4, null, this.favorites.callback);
        if (this.favorites.callback != null) {
            this.favorites.callback.onError(exception);
        }

    }

    @Override
    public void onSuccess(List playList) {
        // Only the first list is used, and a null first entry completes the result with null.
        if (null != playList && !playList.isEmpty() && playList.get(0) != null) {
            this.favorites.result.setResultByType(4, (LPPlayMusicList) playList.get(0), this.favorites.callback);
        } else {
            this.favorites.result.setResultByType(4, null, this.favorites.callback);
        }

    }
}
