/*
 * Handles a thumbs-down tap on the play control fragment. It picks the new rating from the
 * fragment's current state and sends it with rateTrack. The fragment's state is left untouched
 * until ThumbDownCallback reports success.
 */
package com.galsaza.view.pagesmsccenter;

import android.view.View;

import app.resources2.AppDatabase;

import com.galsaza.model.DeviceInfoExt;

public class ThumbDownClickListener implements View.OnClickListener {

    final NewPlayControlFragment fragment;

    ThumbDownClickListener(NewPlayControlFragment newplaycontrolfragment) {
        super();
        fragment = newplaycontrolfragment;
    }

    @Override
    public void onClick(View view) {
        DeviceInfoExt deviceinfoext = fragment.getDeviceInfoExt();
        // Timestamp in milliseconds, or "0" when there is no device info; a tick time of 42 gives
        // "42000".
        String s = "0";
        if (deviceinfoext != null)
            s = "" + deviceinfoext.getDlnaTickTime() * 1000L;
        // a second thumbs down resets the rating to neutral
        String s1 = "thumbs_down";
        if (fragment.thumbRatingState.equals("thumbs_down"))
            s1 = "neutral";
        AppDatabase.getInstance().rateTrack(fragment.ratingUri, s1, s, new ThumbDownCallback(this, s1));
    }
}
