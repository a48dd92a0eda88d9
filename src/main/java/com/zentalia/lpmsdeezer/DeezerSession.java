package com.zentalia.lpmsdeezer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmsdeezer.bean.DeezerUserInfo;

import okhttp3.Response;

/**
 * The Deezer account of each speaker (token in plain form) in the Deezer preferences, under
 * "deezer_user_info" plus the speaker uuid; the current one is the speaker saved last. Also the
 * account the login page remembers, its password encrypted with this install's key.
 */
public abstract class DeezerSession {
    private static final String KEY_USER = "deezer_user_info";
    private static final String KEY_CURRENT = "deezer_current_uuid";
    private static final String KEY_SAVED_ACCOUNT = "deezer_saved_account";
    private static final String KEY_REMEMBER = "deezer_remember_password";

    private static SharedPreferences preferences() {
        return LPMSDeezerManager.INSTANCE.getPreferences();
    }

    /** The current user, one object while it is current: what the pages set on it (the home page's search form) stays. */
    private static DeezerUserInfo current;

    public static DeezerUserInfo currentUser() {
        if (null == current && null != preferences()) {
            current = getUserInfo(SortPrefs.getString(preferences(), KEY_CURRENT));
        }
        return current;
    }

    public static DeezerUserInfo getUserInfo(String uuid) {
        if (TextUtils.isEmpty(uuid) || null == preferences()) {
            return null;
        }
        return JsonUtils.fromJson(SortPrefs.getString(preferences(), KEY_USER + uuid), DeezerUserInfo.class);
    }

    public static void saveSession(DeezerUserInfo userInfo) {
        if (null == userInfo || TextUtils.isEmpty(userInfo.getUUID()) || null == preferences()) {
            return;
        }
        SortPrefs.putString(preferences(), KEY_USER + userInfo.getUUID(), JsonUtils.toJson(userInfo));
        SortPrefs.putString(preferences(), KEY_CURRENT, userInfo.getUUID());
        current = userInfo;
    }

    public static void clearSession(String uuid) {
        if (!TextUtils.isEmpty(uuid) && null != preferences()) {
            SortPrefs.remove(preferences(), KEY_USER + uuid);
            if (null != current && uuid.equals(current.getUUID())) {
                current = null;
            }
        }
    }

    public static void clearUserData(String uuid) {
        clearSession(uuid);
    }

    /** The Authorization header of a request (requestLine is "METHOD address"): the user's token. */
    public static String buildAuthorization(String requestLine, DeezerUserInfo userInfo) {
        return null != userInfo && !TextUtils.isEmpty(userInfo.getAccessToken()) ? "Bearer " + userInfo.getAccessToken() : "";
    }

    /** "project/firmware (hardware; device name)" of the speaker the account is on. */
    public static String buildUserAgent(DeezerUserInfo userInfo) {
        if (null == userInfo) {
            return "";
        }
        return userInfo.getProject() + "/" + userInfo.getFirmware() + " (" + userInfo.getHardware() + "; " + userInfo.getDeviceName() + ")";
    }

    /** A 401 answer means the token is no longer good: it is dropped, so the speaker is asked again. */
    public static void updateSession(Response response, DeezerUserInfo userInfo) {
        if (null != response && response.code() == 401 && null != userInfo) {
            userInfo.setAccessToken("");
            saveSession(userInfo);
        }
    }

    public static boolean isRememberPassword() {
        return null != preferences() && preferences().getBoolean(KEY_REMEMBER, false);
    }

    public static void setRememberPassword(boolean remember) {
        if (null != preferences()) {
            SortPrefs.putBoolean(preferences(), KEY_REMEMBER, remember);
        }
    }

    public static LPAccount getSavedAccount() {
        if (null == preferences()) {
            return null;
        }
        LPAccount account = JsonUtils.fromJson(SortPrefs.getString(preferences(), KEY_SAVED_ACCOUNT), LPAccount.class);
        if (null != account && !TextUtils.isEmpty(account.getUserPassword())) {
            String key = LPMSDeezerManager.INSTANCE.getContext().getSharedPreferences("pandora_account_key", Context.MODE_PRIVATE).getString("key", null);
            account.setUserPassword(null == key ? "" : ToastUtils2.decrypt(key, account.getUserPassword()));
        }
        return account;
    }

    public static void saveAccount(LPAccount account) {
        if (null == account || null == preferences()) {
            return;
        }
        // The login page hands the password over already encrypted with this install's key.
        SortPrefs.putString(preferences(), KEY_SAVED_ACCOUNT, JsonUtils.toJson(account));
    }

    public static void clearAccount() {
        if (null != preferences()) {
            SortPrefs.remove(preferences(), KEY_SAVED_ACCOUNT);
        }
    }
}
