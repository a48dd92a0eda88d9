/*
 * First stage of the favorites load. It receives the user's favorite channel ids, wraps them in a
 * favorites play item titled from a string resource, and asks the manager to load those channels.
 * It then hands off to ChannelsCallback, which reads this object's result and callback fields to
 * finish.
 */
package com.zentalia.lpmscalmradio;

import app.callbacks.ListCallback;

import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult;
import com.zentalia.lpmscalmradio.bean.ElmeTecPlayItem;

import java.util.List;

import lp.callback.FavoriteCallback;

class FavoritesCallback implements ListCallback {

    final LPMSFavoriteResult result;
    final FavoriteCallback callback;
    final LPMSElmeTecManager manager;



    FavoritesCallback(LPMSElmeTecManager manager, LPMSFavoriteResult result, FavoriteCallback callback) {
        this.manager = manager;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void onError(Exception exception) {
        this.result.setResultByType(4, null, this.callback);
        if (this.callback != null) {
            this.callback.onError(exception);
        }

    }

    @Override
    public void onSuccess(List idList) {
        if (null != idList && !idList.isEmpty()) {
            ElmeTecPlayItem item = new ElmeTecPlayItem();
            item.setTrackName(this.manager.getStringByName(this.manager.context, "ElmeTec_Favorites"));
            item.setFavoriteItem(true);
            item.setChannels(idList);
            this.manager.loadChannels(item, false, new ChannelsCallback(this));
        } else {
            // A null or empty id list goes through onError, so the result is still completed with
            // null and the caller receives the error.
            this.onError(new Exception("null favorites"));
        }

    }
}
