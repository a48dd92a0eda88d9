package pandora.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.galsaza.app.WAApplication;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmspandora.bean.PandoraUserInfo;

/**
 * The Pandora (second generation) data kept on the phone: the speaker's signed-in user per speaker
 * uuid, the saved login (password encrypted with this install's key) with its remember flag, and
 * the chosen stream quality (0 low ... 2 high).
 */
public abstract class AccountStore {
    private static final String KEY_USER = "pandora2_user_info";
    private static final String KEY_ACCOUNT = "pandora2_account";
    private static final String KEY_REMEMBER = "pandora2_remember";
    private static final String KEY_QUALITY = "pandora2_quality";

    private static SharedPreferences preferences() {
        return Utils.getApp().getSharedPreferences("pandora2_data", Context.MODE_PRIVATE);
    }

    /** The signed-in user of the current speaker, or null. */
    public static PandoraUserInfo currentUser() {
        if (WAApplication.instance == null || WAApplication.instance.currentDevice == null) {
            return null;
        }
        String uuid = WAApplication.instance.currentDevice.uuid;
        return TextUtils.isEmpty(uuid) ? null
                : JsonUtils.fromJson(preferences().getString(KEY_USER + uuid, null), PandoraUserInfo.class);
    }

    /** The speaker's signed-in user, kept under its uuid. */
    public static void saveUserInfo(PandoraUserInfo userInfo) {
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUUID())) {
            preferences().edit().putString(KEY_USER + userInfo.getUUID(), JsonUtils.toJson(userInfo)).apply();
        }
    }

    public static void clearUserInfo(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            preferences().edit().remove(KEY_USER + uuid).apply();
        }
    }

    public static int qualityIndex() {
        return preferences().getInt(KEY_QUALITY, 2);
    }

    public static int getQuality() {
        return qualityIndex();
    }

    public static void setQuality(int index) {
        preferences().edit().putInt(KEY_QUALITY, index).apply();
    }

    public static boolean isRemember() {
        return preferences().getBoolean(KEY_REMEMBER, false);
    }

    public static void setRemember(boolean remember) {
        preferences().edit().putBoolean(KEY_REMEMBER, remember).apply();
    }

    /** The saved login with its password decrypted, or null. */
    public static LPAccount getAccount() {
        LPAccount account = JsonUtils.fromJson(preferences().getString(KEY_ACCOUNT, null), LPAccount.class);
        if (account != null) {
            String key = Utils.getApp().getSharedPreferences("pandora_account_key", Context.MODE_PRIVATE).getString("key", null);
            account.setUserPassword(ToastUtils2.decrypt(key, account.getUserPassword()));
        }
        return account;
    }

    /** The password must already be encrypted (ToastUtils2.encryptPassword). */
    public static void saveAccount(LPAccount account) {
        preferences().edit().putString(KEY_ACCOUNT, JsonUtils.toJson(account)).apply();
    }

    public static void clearAccount() {
        preferences().edit().remove(KEY_ACCOUNT).apply();
    }
}
