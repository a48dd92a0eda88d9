/*
 * Receives one TidalApi page result for the fragment, holding the page index fixed when the
 * request was made. Both outcomes close the loading dialog; an empty or null list changes nothing,
 * so the next request uses the same offset, and a non-empty list is passed to ResultUpdater on the
 * fragment's main handler.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.util.Log;

import java.util.List;

import config.AppConfig;
import tidal.api.TidalApi;

class SearchCallback implements TidalApi.ItemListCallback {
    final FragTiDalWhatsNewDetail detail;
    final int page;

    SearchCallback(FragTiDalWhatsNewDetail detail, int page) {
        this.detail = detail;
        this.page = page;
    }

    @Override
    public void onError(Throwable error) {
        if (AppConfig.useMusicSourceSpecialDialog) {
            detail.dismissMusicSourceSpecialDialog();
        }
        error.printStackTrace();
    }

    @Override
    public synchronized void onListLoaded(String type, int totalSize, List items) {
        Log.e("FragTiDalWhatsNewDetail", "search success trackType = " + type + " total = " + totalSize);
        if (AppConfig.useMusicSourceSpecialDialog) {
            detail.dismissMusicSourceSpecialDialog();
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        Log.e("FragTiDalWhatsNewDetail", "list size = " + items.size() + "\n" + items);
        detail.handler.post(new ResultUpdater(this, type, items));
    }
}
