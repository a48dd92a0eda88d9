/*
 * Persists two booleans in the "app_permission_shared" file. One says whether a permission prompt
 * is visible and reads true when unset. The other says whether a media-playback foreground service
 * is marked active and reads false when unset. Each public method forwards to the private holder,
 * whose file opens on first use.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class PermissionSession implements Serializable {

    public static void savePermissionVisible(boolean isPermission) {
        PermissionPrefs.setPermissionVisible(isPermission);
    }

    public static boolean getPermissionVisible() {
        return PermissionPrefs.isPermissionVisible();
    }
    public static void setForegroundServiceStatus(boolean isActive) {
        PermissionPrefs.setForegroundServiceActive(isActive);
    }

    public static boolean getForegroundServiceStatus() {
        return PermissionPrefs.isForegroundServiceActive();
    }

    private abstract static class PermissionPrefs {
        static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("app_permission_shared", Context.MODE_PRIVATE);

        public static void setForegroundServiceActive(boolean isActive) {
            Editor editor = preferences.edit();
            editor.putBoolean("foreground service media playback status", isActive);
            // commit is synchronous, so the value is on disk by the time
            // setForegroundServiceStatus returns.
            editor.commit();
        }

        public static boolean isForegroundServiceActive() {
            return preferences.getBoolean("foreground service media playback status", false);
        }

        public static void setPermissionVisible(boolean isPermission) {
            Editor editor = preferences.edit();
            editor.putBoolean("permission_status", isPermission);
            editor.commit();
        }

        public static boolean isPermissionVisible() {
            // Unset reads as true, so the prompt counts as visible until savePermissionVisible
            // stores false.
            return preferences.getBoolean("permission_status", true);
        }
    }
}
