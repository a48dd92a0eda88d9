/*
 * Reads the list of open music-source ids, stored as a JSON array string under one key, and parses
 * it with Gson into a list of integers.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galsaza.app.WAApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;

import rxhttp.wrapper.utils.GsonUtil;

public abstract class MusicServiceManagerSharedPreference {

    private abstract static class MusicServiceManager {
        static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("app_music_service_manager", Context.MODE_PRIVATE);
        public static ArrayList getOpenMusicSources() {
            ArrayList os = new ArrayList();
            String sv = preferences.getString("open music sources", "");
            // An unset or empty value gives a new empty list rather than null.
            if (TextUtils.isEmpty(sv)) {
                return os;
            }
            Type type = new TypeToken<ArrayList<Integer>>() {}.getType();
            // The TypeToken of ArrayList<Integer> makes the elements come back as Integer, not as
            // Gson's default Double.
            ArrayList sources = GsonUtil.fromJson(sv, type);
            return sources;
        }
    }

    public static ArrayList getOpenMusicSources() {
        return MusicServiceManager.getOpenMusicSources();
    }
}
