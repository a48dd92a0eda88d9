/*
 * Sends a thumbs-up rating for the fragment's ratingUri, or "neutral" when the track is already
 * rated thumbs up, along with the current playback time. ThumbUpCallback applies the chosen state
 * only after the request succeeds.
 */
package com.galsaza.view.pagesmsccenter;

import android.view.View;

import app.resources2.AppDatabase;

import com.galsaza.model.DeviceInfoExt;

public class ThumbUpClickListener implements View.OnClickListener {

    final NewPlayControlFragment fragment;

    ThumbUpClickListener(NewPlayControlFragment newplaycontrolfragment) {
        super();
        fragment = newplaycontrolfragment;
    }

    @Override
    public void onClick(View view) {
        DeviceInfoExt deviceinfoext = fragment.getDeviceInfoExt();
        // Playback position in milliseconds derived from the device's tick time, or "0" when no
        // device info exists.
        String s = "0";
        if (deviceinfoext != null)
            s = "" + deviceinfoext.getDlnaTickTime() * 1000L;
        // a second thumbs up resets the rating to neutral
        String newState = fragment.thumbRatingState;
        String s1 = "thumbs_up";
        if (newState.equals("thumbs_up"))
            s1 = "neutral";
        AppDatabase.getInstance().rateTrack(fragment.ratingUri, s1, s, new ThumbUpCallback(this, s1));
    }
}
