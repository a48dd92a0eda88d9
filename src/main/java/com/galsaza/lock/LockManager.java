package com.galsaza.lock;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * The lock screen widget settings, kept in SharedPreferences: whether the user switched the widget
 * on, and whether the overlay permission it needs was granted.
 */
public class LockManager {

    private static final LockManager instance = new LockManager();

    public static LockManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("lock_screen", Context.MODE_PRIVATE);
    }

    public boolean isLockEnabled() {
        return prefs().getBoolean("lock_enabled", false);
    }

    public void setLockEnabled(boolean enabled) {
        prefs().edit().putBoolean("lock_enabled", enabled).apply();
    }

    public boolean isOverlayGranted() {
        return prefs().getBoolean("overlay_granted", false);
    }

    public void setOverlayGranted(boolean granted) {
        prefs().edit().putBoolean("overlay_granted", granted).apply();
    }
}
