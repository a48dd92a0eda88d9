/*
 * Applies a successful thumbs-up rating on the UI thread. It stores the new state in the fragment,
 * updates both thumb icons and saves the state under the track's rating URI. Only "thumbs_up"
 * shows the confirmation tip and the pressed up icon. Any other state, which ThumbUpClickListener
 * sends only as "neutral", shows both icons unpressed.
 */
package com.galsaza.view.pagesmsccenter;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import app.resources3.ResourceUtils;

class ThumbUpResultRunnable implements Runnable {

    final ThumbUpCallback callback;

    ThumbUpResultRunnable(ThumbUpCallback thumbupcallback) {
        super();
        callback = thumbupcallback;
    }

    @Override
    public void run() {
        // Stored first so that the next tap on either thumb compares against the new state.
        callback.clickListener.fragment.thumbRatingState = callback.newState;
        if (callback.newState.equals("thumbs_up")) {
            WAApplication.instance.showDialogTip(callback.clickListener.fragment.getActivity(), true, ResourceUtils.getString("primemusic_We__ll_play_more_songs_like_this"));
            // Each icon is updated only if the fragment currently holds its view.
            if (callback.clickListener.fragment.thumbUpView != null)
                callback.clickListener.fragment.setTintedDrawable(R.drawable.icon_thumb_up_pressed_muzo2_new, callback.clickListener.fragment.thumbUpView);
            if (callback.clickListener.fragment.thumbDownView != null)
                callback.clickListener.fragment.setTintedDrawable(R.drawable.icon_thumb_down_normal_muzo2_new, callback.clickListener.fragment.thumbDownView);
        } else {
            if (callback.clickListener.fragment.thumbUpView != null)
                callback.clickListener.fragment.setTintedDrawable(R.drawable.icon_thumb_up_normal_muzo2_new, callback.clickListener.fragment.thumbUpView);
            if (callback.clickListener.fragment.thumbDownView != null)
                callback.clickListener.fragment.setTintedDrawable(R.drawable.icon_thumb_down_normal_muzo2_new, callback.clickListener.fragment.thumbDownView);
        }
        callback.clickListener.fragment.savePrimePref(callback.clickListener.fragment.ratingUri, callback.newState);
    }
}
