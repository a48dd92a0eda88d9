package com.galsaza.model.local_music;

import android.content.Context;

import com.galsaza.app.WAApplication;

import java.util.List;

/**
 * The list of music service keys the app may offer, stored as JSON in the music service manager
 * preferences. Without a stored list, every service is offered.
 */
public class MusicService {
    public List<Integer> services;

    public static String getMusicServiceInfo() {
        return WAApplication.instance.getSharedPreferences("app_music_service_manager", Context.MODE_PRIVATE)
                .getString("music service info", null);
    }

    public static boolean isSupportMusicService(MusicService info, int key) {
        if (info == null || info.services == null) {
            return true;
        }
        return info.services.contains(key);
    }
}
