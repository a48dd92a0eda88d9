/*
 * Groups small persisted settings, each kept in its own SharedPreferences file through a static
 * holder. The settings are a privacy visibility flag that defaults to true and the last selected
 * device key, which defaults to empty. Per-device roaming timestamps and media-server model names
 * per uuid are also kept here. A debug flag is read through SPUtils. A holder's file opens on
 * first use of that holder, which requires WAApplication.instance.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.device.DeviceHelper;

import com.blankj.utilcode.util.SPUtils;
import com.galsaza.app.WAApplication;

public abstract class LocalSharedPreferenceUtil {

    public static final void setPrivacyVisible(boolean flag) {
        PrivacyVisiblePrefs.setVisible(flag);
    }

    public static final boolean isPrivacyVisible() {
        return PrivacyVisiblePrefs.isVisible();
    }


    public static final void setSelectedDevice(String selectKey) {
        DeviceSelectPrefs.setDeviceKey(selectKey);
    }

    public static final String getSelectedDeviceKey() {
        return DeviceSelectPrefs.getDeviceKey();
    }


    public static void recordRoamingTime(String uuid) {
        // Recording and lookup both go through the same toPlainUuid conversion, so they address
        // the same key for the same input.
        RoamingPrefs.recordTime(DeviceHelper.getInstance().toPlainUuid(uuid));
    }

    public static long getRoamingTime(String uuid) {
        return RoamingPrefs.getTime(DeviceHelper.getInstance().toPlainUuid(uuid));
    }

    private abstract static class PrivacyVisiblePrefs {
        static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("Privacy_Status_Visible", Context.MODE_PRIVATE);

        public static final void setVisible(boolean visible) {
            Editor editor = preferences.edit();
            editor.putBoolean("Privacy_Visible_key", visible);
            editor.commit();
        }

        public static final boolean isVisible() {
            return preferences.getBoolean("Privacy_Visible_key", true);
        }
    }

    private abstract static class DeviceSelectPrefs {
        /**
         * The file and key names contain spaces; they are stored as given and must stay identical
         * for saved selections to be found.
         */
        static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("last select device", Context.MODE_PRIVATE);

        public static final void setDeviceKey(String key) {
            Editor editor = preferences.edit();
            editor.putString("device select key", key);
            editor.commit();
        }

        public static final String getDeviceKey() {
            return preferences.getString("device select key", "");
        }
    }


    private abstract static class RoamingPrefs {
        static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("WiFi_Roaming", Context.MODE_PRIVATE);

        public static final void recordTime(String uuid) {
            Editor editor = preferences.edit();
            // Stores wall-clock milliseconds at the time of the call; getTime returns 0 for a uuid
            // that was never recorded.
            editor.putLong(uuid, System.currentTimeMillis());
            editor.commit();
        }

        public static final long getTime(String uuid) {
            return preferences.getLong(uuid, 0);
        }
    }

    public static final class MediaServerInfo {
        static final String MediaServerInfo = "MediaServerInfo";
        static final SharedPreferences Pref = WAApplication.instance.getSharedPreferences(MediaServerInfo, Context.MODE_PRIVATE);

        /**
         * Keyed by the raw uuid, unlike roaming times, which are keyed by the toPlainUuid result.
         */
        public static void saveModelName(String uuid, String modelName) {
            Editor editor = Pref.edit();
            editor.putString(uuid, modelName);
            editor.commit();
        }
        public static String getModelName(String uuid) {
            String modelName = Pref.getString(uuid, "");
            return modelName;
        }
    }

    public abstract static class DebugModePrefs {
        /**
         * Only a reader is defined here; the flag is false until something stores true under
         * "debug_key" in the "DebugModeInfo" file.
         */
        static final SPUtils debugPreferences = SPUtils.getInstance("DebugModeInfo");
        public static boolean isDebugMode() {
            return debugPreferences.getBoolean("debug_key", false);
        }
    }
}
