/*
 * Carries a thumbs-up rating reply back to the UI. When rateTrack delivers a music list, a
 * ThumbUpResultRunnable holding this callback runs on the UI thread and applies newState. Token,
 * failure and index replies take no action, so a failed request changes nothing here.
 */
package com.galsaza.view.pagesmsccenter;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import amazon.callback.MusicListCallback;

import p9.ThreadUtils2;

class ThumbUpCallback implements MusicListCallback {

    final ThumbUpClickListener clickListener;
    final String newState;

    ThumbUpCallback(ThumbUpClickListener thumbupclicklistener, String state) {
        super();
        clickListener = thumbupclicklistener;
        newState = state;
    }

    @Override
    public void onMusicList(LPPlayMusicList list) {
        ThreadUtils2.runOnUiThread(new ThumbUpResultRunnable(this));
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
