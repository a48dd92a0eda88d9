/*
 * Persists skin choices in the "skin_sharedPref" preferences file (the apk copy flag, skin
 * directory, package name and skin type), each with its own setter and getter, and maps a skin
 * type to an apk path under SkinPaths.dirPath.
 */
package com.galsaza.action.skin;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class SkinColorSessions implements Serializable {
    static final String skin_sharedPref = "skin_sharedPref";
    static final String SKIN_PACK_NAME = "skin_packname";
    static final String SKIN_DIR_PATH = "skin_path";
    static final String CURR_SKIN_TYPE = "skin_type";
    public static String APK_COPY_STATES = "apk_copy_states";

    public static void saveApkCopyStates(boolean apkCopyStates) {
        // Each method fetches the preferences from the application instance afresh, so each needs
        // WAApplication.instance to be set.
        SharedPreferences sharedPrefereence = getContext().getSharedPreferences(skin_sharedPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefereence.edit();
        editor.putBoolean(APK_COPY_STATES, apkCopyStates);
        // commit blocks until the value is written and returns whether it succeeded; that boolean
        // goes unused here.
        editor.commit();
    }

    public static void saveSkinResourcePath(String dirPath) {
        SharedPreferences sharedPrefereence = getContext().getSharedPreferences(skin_sharedPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefereence.edit();
        editor.putString(SKIN_DIR_PATH, dirPath);
        editor.commit();
    }

    public static void saveSkinPackName(String packName) {
        SharedPreferences sharedPrefereence = getContext().getSharedPreferences(skin_sharedPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefereence.edit();
        editor.putString(SKIN_PACK_NAME, packName);
        editor.commit();
    }

    public static void saveSkinType(int type) {
        SharedPreferences sharedPrefereence = getContext().getSharedPreferences(skin_sharedPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefereence.edit();
        editor.putInt(CURR_SKIN_TYPE, type);
        editor.commit();
    }

    public static int getSkinType() {
        SharedPreferences sharedPrefereence = getContext().getSharedPreferences(skin_sharedPref, Context.MODE_PRIVATE);
        // Returns 0 when nothing was saved, which getSkinPath maps to skin_black.apk.
        return sharedPrefereence.getInt(CURR_SKIN_TYPE, 0);
    }

    public static String getSkinResourcePath() {
        SharedPreferences sharedPrefereence = getContext().getSharedPreferences(skin_sharedPref, Context.MODE_PRIVATE);
        // Defaults to an empty string when no path was saved.
        return sharedPrefereence.getString(SKIN_DIR_PATH, "");
    }

    public static String getSkinPackName() {
        SharedPreferences sharedPrefereence = getContext().getSharedPreferences(skin_sharedPref, Context.MODE_PRIVATE);
        // Same empty-string default as the resource path.
        return sharedPrefereence.getString(SKIN_PACK_NAME, "");
    }

    public static boolean getApkCopyStates() {
        SharedPreferences sharedPrefereence = getContext().getSharedPreferences(skin_sharedPref, Context.MODE_PRIVATE);
        // Defaults to false until saveApkCopyStates stores true.
        return sharedPrefereence.getBoolean(APK_COPY_STATES, false);
    }

    public static WAApplication getContext() {
        return WAApplication.instance;
    }

    /**
     * Maps 0, 1 and 2 to three apk names; any other type returns null.
     */
    public static String getSkinPath(int type) {
        String path = null;
        if (type == 0) {
            // dirPath is joined as is, so it must end with a separator; with dirPath "/skins/",
            // type 0 gives "/skins/skin_black.apk".
            path = SkinPaths.dirPath + "skin_black.apk";
        } else if (type == 1) {
            path = SkinPaths.dirPath + "skin_violet.apk";
        } else if (type == 2) {
            path = SkinPaths.dirPath + "skin_white.apk";
        }

        return path;
    }
}
