package com.galsaza.view.pagesmsccenter;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceService;

import app.resources3.ResourceUtils;

/**
 * Applies a confirmed thumbs-down or neutral rating to the play control fragment. Runs on the UI
 * thread because it changes views.
 */
class ThumbDownResultRunnable implements Runnable {

    final ThumbDownCallback callback;

    ThumbDownResultRunnable(ThumbDownCallback thumbdowncallback) {
        super();
        callback = thumbdowncallback;
    }

    @Override
    public void run() {
        // The state is stored first, so the next thumb click toggles from the confirmed value and
        // not the requested one.
        callback.clickListener.fragment.thumbRatingState = callback.newState;
        if (callback.newState.equals("thumbs_down")) {
            WAApplication.instance.showDialogTip(callback.clickListener.fragment.getActivity(), true, ResourceUtils.getString("primemusic_We_won__t_play_that_song_again_on_this_station"));
            // A thumbs down clears the thumbs-up highlight, because only one thumb can be pressed
            // at a time.
            if (callback.clickListener.fragment.thumbUpView != null)
                callback.clickListener.fragment.setTintedDrawable(R.drawable.icon_thumb_up_normal_muzo2_new, callback.clickListener.fragment.thumbUpView);
            if (callback.clickListener.fragment.thumbDownView != null)
                callback.clickListener.fragment.setTintedDrawable(R.drawable.icon_thumb_down_pressed_muzo2_new, callback.clickListener.fragment.thumbDownView);
            DeviceService deviceservice = WAApplication.instance.getServerProvider();
            // With no device service the method returns here, and savePrimePref below is not
            // reached.
            if (deviceservice == null)
                return;
            // A thumbs down also skips to the next track.
            deviceservice.playNext();
        } else {
            if (callback.clickListener.fragment.thumbUpView != null)
                callback.clickListener.fragment.setTintedDrawable(R.drawable.icon_thumb_up_normal_muzo2_new, callback.clickListener.fragment.thumbUpView);
            if (callback.clickListener.fragment.thumbDownView != null)
                callback.clickListener.fragment.setTintedDrawable(R.drawable.icon_thumb_down_normal_muzo2_new, callback.clickListener.fragment.thumbDownView);
        }
        callback.clickListener.fragment.savePrimePref(callback.clickListener.fragment.ratingUri, callback.newState);
    }
}
