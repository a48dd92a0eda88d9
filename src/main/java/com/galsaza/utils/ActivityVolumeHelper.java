package com.galsaza.utils;

import android.app.Activity;
import android.media.AudioManager;

/** Lets an activity's hardware volume keys adjust the music stream rather than the ringer. */
public abstract class ActivityVolumeHelper {

    public static void setVolumeControl(Activity activity) {
        if (activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }
}
