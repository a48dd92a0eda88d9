/*
 * Null-tolerant static helpers over SharedPreferences: each read returns a default (null, 0 or
 * false), and each write or removal does nothing when the SharedPreferences given is null. The
 * Context overloads open the private "lpmdpkit_prefs" file and pass it to the same helpers, so
 * they need a non-null Context. Writes go through apply(), so they reach disk asynchronously.
 * Objects are stored as JSON strings, and many methods are only aliases of getString, putString or
 * putObject.
 */
package com.zentalia.lpmdpkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values (and objects as JSON) in the music services' SharedPreferences, or in
 * the SDK's own file when given a Context.
 */
public abstract class SortPrefs {
    private static final String FILE = "lpmdpkit_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(SharedPreferences sp, String key) {
        return sp == null ? null : sp.getString(key, null);
    }

    public static String getString(Context context, String key) {
        return getString(prefs(context), key);
    }

    public static String get(SharedPreferences sp, String key) {
        return getString(sp, key);
    }

    public static String getParam(SharedPreferences sp, String key) {
        return getString(sp, key);
    }

    public static int getInt(SharedPreferences sp, String key) {
        // A missing key and a stored 0 both give 0.
        return sp == null ? 0 : sp.getInt(key, 0);
    }

    public static boolean getBoolean(SharedPreferences sp, String key) {
        return sp != null && sp.getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(prefs(context), key);
    }

    public static void putString(SharedPreferences sp, String key, String value) {
        if (sp != null) sp.edit().putString(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        putString(prefs(context), key, value);
    }

    /**
     * The overload chosen decides the stored format: save(sp, "k", "abc") picks this String
     * version and stores abc as is, while the same value typed as Object goes to the Gson version
     * below and is stored as the JSON string "\"abc\"".
     */
    public static void save(SharedPreferences sp, String key, String value) {
        putString(sp, key, value);
    }

    /** Keeps the object as its JSON. */
    public static void save(SharedPreferences sp, String key, Object value) {
        // A new Gson instance is made on every call, while putObject uses JsonUtils instead.
        putString(sp, key, new com.google.gson.Gson().toJson(value));
    }

    public static void putInt(SharedPreferences sp, String key, int value) {
        if (sp != null) sp.edit().putInt(key, value).apply();
    }

    public static void putBoolean(SharedPreferences sp, String key, boolean value) {
        if (sp != null) sp.edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(prefs(context), key, value);
    }

    /** Stores the object as JSON. */
    public static void putObject(SharedPreferences sp, String key, Object value) {
        putString(sp, key, JsonUtils.toJson(value));
    }

    public static void saveObject(SharedPreferences sp, String key, Object value) {
        putObject(sp, key, value);
    }

    public static void put(SharedPreferences sp, String key, Object value) {
        putObject(sp, key, value);
    }

    /**
     * The whole list becomes one JSON array string under the key.
     */
    public static void putList(SharedPreferences sp, String key, java.util.List<?> value) {
        putObject(sp, key, value);
    }

    public static void remove(SharedPreferences sp, String key) {
        if (sp != null) sp.edit().remove(key).apply();
    }

    public static void remove(Context context, String key) {
        remove(prefs(context), key);
    }
}
