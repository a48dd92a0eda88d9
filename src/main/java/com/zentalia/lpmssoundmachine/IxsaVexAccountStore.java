package com.zentalia.lpmssoundmachine;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmssoundmachine.bean.IxsaVexUserInfo;

import lp.callback.StringCallback;

/**
 * The IxsaVex user of each speaker, kept in the manager's preferences under "ixsavex_user_info"
 * plus the speaker's uuid; the current speaker is the one the app's bridge names.
 */
public abstract class IxsaVexAccountStore {

    private static final String KEY_USER = "ixsavex_user_info";

    /** The user of the current speaker, or null when none is stored. */
    public static IxsaVexUserInfo getUserInfo() {
        return getUserInfo(LPMSIxsaVexManager.getInstance().getUserToken());
    }

    /** The user of the speaker with this uuid, or null when none is stored. */
    public static IxsaVexUserInfo getUserInfo(String uuid) {
        SharedPreferences preferences = LPMSIxsaVexManager.getInstance().getPreferences();
        if (preferences == null || TextUtils.isEmpty(uuid)) {
            return null;
        }
        return JsonUtils.fromJson(preferences.getString(KEY_USER + uuid, null), IxsaVexUserInfo.class);
    }

    public static void saveUserInfo(IxsaVexUserInfo userInfo) {
        SharedPreferences preferences = LPMSIxsaVexManager.getInstance().getPreferences();
        if (preferences == null || userInfo == null || TextUtils.isEmpty(userInfo.getUUID())) {
            return;
        }
        preferences.edit().putString(KEY_USER + userInfo.getUUID(), JsonUtils.toJson(userInfo)).apply();
    }

    public static void clearUserData(String uuid) {
        SharedPreferences preferences = LPMSIxsaVexManager.getInstance().getPreferences();
        if (preferences != null && !TextUtils.isEmpty(uuid)) {
            preferences.edit().remove(KEY_USER + uuid).apply();
        }
    }

    /** Asks the current speaker for its IxsaVex user again (after the token was refused). */
    public static void retryLogin(StringCallback callback) {
        if (LPMSIxsaVexManager.getInstance().getDataSource() == null) {
            callback.onFailure(new Exception("not initialized"));
            return;
        }
        LPMSIxsaVexManager.getInstance().getDataSource().fetchUserInfo("IxsaVex", callback);
    }
}
