/*
 * Keeps each device's last silent upgrade time under one key in its own preferences file, named
 * from the device id. The public singleton only forwards to the static helper.
 */
package app.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

public class SilenceUpgradeStore {
    private static SilenceUpgradeStore instance;

    private SilenceUpgradeStore() {
    }

    public static SilenceUpgradeStore getInstance() {
        if (instance == null) {
            instance = new SilenceUpgradeStore();
        }
        return instance;
    }

    /**
     * 获取上一次静默升级时间
     */
    public String getLastUpgradeTime(String deviceId) {
       // Returns an empty string when nothing was saved for this device.
       return SilenceUpgradePrefs.readLastUpgradeTime(deviceId);
    }

    /**
     * 保存上一次静默升级时间
     */
    public void saveLastUpgradeTime(String lastSilenceUpgradeTime, String deviceId) {
        SilenceUpgradePrefs.writeLastUpgradeTime(lastSilenceUpgradeTime, deviceId);
    }

    private static abstract class SilenceUpgradePrefs {
        /**
         * Reassigned on every call, so it carries nothing between calls.
         */
        private static SharedPreferences prefs;

        public static String readLastUpgradeTime(String deviceId) {
            prefs = WAApplication.instance.getSharedPreferences(deviceId + "_silence_upgrade", Context.MODE_PRIVATE);
            return prefs.getString("last_silence_upgrade_time", "");
        }

        public static void writeLastUpgradeTime(String message, String deviceId) {
            prefs = WAApplication.instance.getSharedPreferences(deviceId + "_silence_upgrade", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first leaves this key as the only entry in the device's file.
            editor.clear();
            editor.putString("last_silence_upgrade_time", message);
            // commit writes synchronously, so a read right after it sees the new value.
            editor.commit();
        }
    }
}
