/*
 * Stores first-run, guide, tip and prompt flags as booleans. Each public static pair forwards to a
 * private holder class whose static field opens one SharedPreferences file. Java initialises a
 * holder on first use, so its file is only opened then, and WAApplication.instance must be set by
 * that time. Defaults differ by key: the prompt, custom permission, first-start and help-once
 * flags read true when unset, and the rest read false. AutoShowUpgradeDlg alone lives only in
 * memory, so it returns to true in each new process.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class AppFirstTimeSessions implements Serializable {
    /**
     * Not persisted: saveAutoShowUpgradeDlg only changes this field, so the value lasts for the
     * current process.
     */
    public static Boolean AutoShowUpgradeDlg = true;

    /**
     * index selects a separate key per prompt; for example, 3 is stored under
     * "Show_DisplayPromptInformation3".
     */
    public static void setDisplayPromptInformation(int index,boolean isPermission) {
        DisplayPromptPrefs.setDisplayPromptShown(index, isPermission);
    }

    public static boolean getDisplayPromptInformation(int index) {
        return DisplayPromptPrefs.isDisplayPromptShown(index);
    }

    private abstract static class DisplayPromptPrefs {
        /**
         * Initialised the first time either display-prompt method runs, not when
         * AppFirstTimeSessions is loaded.
         */
        static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("SP_DisplayPromptInformation", Context.MODE_PRIVATE);

        public static boolean isDisplayPromptShown(int index) {
            // An index never saved reads as true.
            return preferences.getBoolean("Show_DisplayPromptInformation" + index, true);
        }

        public static void setDisplayPromptShown(int index, boolean isPermission) {
            Editor editor = preferences.edit();
            editor.putBoolean("Show_DisplayPromptInformation" + index, isPermission);
            // commit writes synchronously and blocks the calling thread until the file is written.
            editor.commit();
        }
    }

    public static void setCustomPermission(boolean isPermission) {
        CustomPermissionPrefs.setPermissionShown(isPermission);
    }

    public static boolean getCustomPermissionVisible() {
        return CustomPermissionPrefs.isPermissionShown();
    }

    private abstract static class CustomPermissionPrefs {
        static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("custom_permission_sp", Context.MODE_PRIVATE);

        public static boolean isPermissionShown() {
            // Reads true until setCustomPermission stores a value.
            return preferences.getBoolean("Show_Permission", true);
        }

        public static void setPermissionShown(boolean isPermission) {
            Editor editor = preferences.edit();
            editor.putBoolean("Show_Permission", isPermission);
            editor.commit();
        }
    }

    public static boolean getAutoShowUpgradeDlg()
    {
        return AutoShowUpgradeDlg;
    }

    public static boolean getAppRunFirstStatus() {
        return AppStatusPrefs.isFirstStart();
    }

    public static void saveAppRunFirstStatus(boolean input) {
        AppStatusPrefs.setFirstStart(input);
    }

    public static void saveAutoShowUpgradeDlg(boolean input) {
        AutoShowUpgradeDlg = input;
    }

    public static void saveGuideStatus(boolean isComplete) {
        AppStatusPrefs.setGuideComplete(isComplete);
    }

    public static boolean getGuideStatus() {
        return AppStatusPrefs.isGuideComplete();
    }

    public static boolean getConnectDevice() {
        return AppStatusPrefs.isConnectDevice();
    }

    public static void setConnectDevice(boolean isConnect) {
        AppStatusPrefs.setConnectDevice2(isConnect);
    }

    public static boolean getBitPerfect() {
        return AppStatusPrefs.isBitPerfect();
    }

    public static boolean getBitPerfectIndex() {
        return AppStatusPrefs.isBitPerfectIndex();
    }

    public static void saveBitPerfect(boolean isFirst) {
        AppStatusPrefs.setBitPerfect(isFirst);
    }

    public static void saveBitPerfectIndex(boolean isFirst) {
        AppStatusPrefs.setBitPerfectIndex(isFirst);
    }

    private abstract static class AppStatusPrefs {
        static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("app_status_shared", Context.MODE_PRIVATE);

        public static boolean isFirstStart() {
            // Unset reads as true, so the first launch reports true until saveAppRunFirstStatus
            // stores false.
            return preferences.getBoolean("first_start", true);
        }

        public static void setFirstStart(boolean isFirst) {
            Editor editor = preferences.edit();
            editor.putBoolean("first_start", isFirst);
            editor.commit();
        }

        public static boolean isGuideComplete() {
            // Reads false until saveGuideStatus stores true.
            return preferences.getBoolean("guide_complete", false);
        }

        public static void setDeviceTutorial(boolean isTutorial) {
            Editor editor = preferences.edit();
            editor.putBoolean("DeviceTutorial", isTutorial);
            editor.commit();
        }

        public static boolean isDeviceTutorial() {
            return preferences.getBoolean("DeviceTutorial", false);
        }


        public static void setGuideComplete(boolean isComplete) {
            Editor editor = preferences.edit();
            editor.putBoolean("guide_complete", isComplete);
            editor.commit();
        }

        public static boolean isConnectDevice() {
            // The key spelling "connnect_dev" is what is on disk; changing it would make values
            // already saved read as false.
            return preferences.getBoolean("connnect_dev", false);
        }

        public static void setConnectDevice2(boolean isComplete) {
            Editor editor = preferences.edit();
            editor.putBoolean("connnect_dev", isComplete);
            editor.commit();
        }


        public static boolean isBitPerfect() {
            return preferences.getBoolean("bit_perfect_tips", false);
        }

        public static boolean isBitPerfectIndex() {
            return preferences.getBoolean("bit_perfect_tips_Index", false);
        }

        /**
         * The bit-perfect, quality and transfer tip setters use apply, which updates the in-memory
         * values at once and writes the file in the background, so a read right after sees the new
         * value.
         */
        public static void setBitPerfect(boolean isFirst) {
            Editor editor = preferences.edit();
            editor.putBoolean("bit_perfect_tips", isFirst);
            editor.apply();
        }

        public static void setBitPerfectIndex(boolean isFirst) {
            Editor editor = preferences.edit();
            editor.putBoolean("bit_perfect_tips_Index", isFirst);
            editor.apply();
        }

        public static boolean isQualityTips() {
            return preferences.getBoolean("QUALITY_TIPS", false);
        }

        public static void setQualityTips(boolean isFirst) {
            Editor editor = preferences.edit();
            editor.putBoolean("QUALITY_TIPS", isFirst);
            editor.apply();
        }

        public static boolean isTransferAudioTips() {
            return preferences.getBoolean("TRANSFER_AUDIO_TIPS", false);
        }

        public static void setTransferAudioTips(boolean isFirst) {
            Editor editor = preferences.edit();
            editor.putBoolean("TRANSFER_AUDIO_TIPS", isFirst);
            editor.apply();
        }

        /**
         * Generic accessors for keys without dedicated methods. They share this file and its false
         * default, so a key passed here must not clash with the named keys above.
         */
        public static boolean getFlag(String key) {
            return preferences.getBoolean(key, false);
        }

        public static void setFlag(String key, boolean isFirst) {
            Editor editor = preferences.edit();
            editor.putBoolean(key, isFirst);
            editor.commit();
        }
    }

    public static boolean isOnceHelpGuide() {
        return HelpOncePrefs.isHelpOnce();
    }

    public static void saveOnceHelpGuide(boolean once) {
        HelpOncePrefs.setHelpOnce(once);
    }

    private abstract static class HelpOncePrefs {
        /**
         * Separate file from app_status_shared, so clearing one file leaves the other's flags
         * intact.
         */
        static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("help_once_guide", Context.MODE_PRIVATE);

        public static boolean isHelpOnce() {
            // Unset reads as true.
            return preferences.getBoolean("help_once", true);
        }

        public static void setHelpOnce(boolean once) {
            Editor editor = preferences.edit();
            editor.putBoolean("help_once", once);
            editor.commit();
        }
    }

    public static boolean getTransferAudioTips() {
        return AppStatusPrefs.isTransferAudioTips();
    }

    public static void saveTransferAudioTips(boolean isFirst) {
        AppStatusPrefs.setTransferAudioTips(isFirst);
    }


    public static boolean getQualityTips() {
        return AppStatusPrefs.isQualityTips();
    }

    public static void saveQualityTips(boolean isFirst) {
        AppStatusPrefs.setQualityTips(isFirst);
    }

    public static boolean getBedTimeRoutineTips() {
        // Goes through getFlag, so the value is stored in app_status_shared and reads false until
        // it is saved.
        return AppStatusPrefs.getFlag("LIGHT_BEDTIME_ROUTINE_TIPS");
    }
    public static void saveBedtimeRoutineTips(boolean isFirst) {
        AppStatusPrefs.setFlag("LIGHT_BEDTIME_ROUTINE_TIPS", isFirst);
    }

    public static boolean getLightInfoTips() {
        return AppStatusPrefs.getFlag("LIGHT_LIGHT_TIPS");
    }
    public static void saveLightInfoTips(boolean isFirst) {
        AppStatusPrefs.setFlag("LIGHT_LIGHT_TIPS", isFirst);
    }


    /**
     * 点灯-闹钟列表
     */
    public static boolean getLightAlarmListTips() {
        return AppStatusPrefs.getFlag("LIGHT_ALARM_LIST_TIPS");
    }
    public static void saveLightAlarmListTips(boolean isFirst) {
        AppStatusPrefs.setFlag("LIGHT_ALARM_LIST_TIPS", isFirst);
    }

    /**
     * 点灯-闹钟编辑
     */
    public static boolean getLightAlarmTips() {
        return AppStatusPrefs.getFlag("LIGHT_ALARM_TIPS");
    }
    public static void saveLightAlarmTips(boolean isFirst) {
        AppStatusPrefs.setFlag("LIGHT_ALARM_TIPS", isFirst);
    }

    /**
     * Reads the "DeviceTutorial" key, which is false when unset.
     */
    public static boolean getDeviceTutorialStatus() {
        return AppStatusPrefs.isDeviceTutorial();
    }


    public static void saveDeviceTutorialStatus(boolean isTutorial) {
        AppStatusPrefs.setDeviceTutorial(isTutorial);
    }
}
