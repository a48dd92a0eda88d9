/*
 * Receives the reply to a thumbs-down rating request. When a music list arrives, it posts a
 * ThumbDownResultRunnable holding this callback to the UI thread, so the runnable can read the
 * click listener and the requested state. Token, failure and index replies take no action.
 */
package com.galsaza.view.pagesmsccenter;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import amazon.callback.MusicListCallback;

import p9.ThreadUtils2;

class ThumbDownCallback implements MusicListCallback {

    final ThumbDownClickListener clickListener;
    final String newState;

    ThumbDownCallback(ThumbDownClickListener thumbdownclicklistener, String state) {
        super();
        clickListener = thumbdownclicklistener;
        newState = state;
    }

    @Override
    public void onMusicList(LPPlayMusicList list) {
        ThreadUtils2.runOnUiThread(new ThumbDownResultRunnable(this));
    }

    @Override
    public void onToken(String token) {

    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onIndex(int index) {
    }
}
