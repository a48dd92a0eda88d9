/*
 * Keeps one VeltabexUserInfo per speaker as JSON in the private "veltabex_auth" preferences file.
 * The readers without an argument resolve the speaker through currentUuid, so when there is no
 * current device they find nothing and return null or empty values. Saving fills in the current
 * uuid when the info has none.
 */
package app.veltabex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.veltabex.VeltabexUserInfo;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * The Veltabex account of each speaker (plain token, sign-in client id and redirect address), kept
 * on the phone under "veltabex_user_info" plus the speaker uuid. The current speaker is the app's.
 */
public abstract class AuthUrlBuilder {
    private static final String KEY_USER = "veltabex_user_info";

    private static SharedPreferences preferences() {
        return Utils.getApp().getSharedPreferences("veltabex_auth", Context.MODE_PRIVATE);
    }

    private static String currentUuid() {
        // Returns "" when the application instance, its current device or that device's status is
        // missing; getUserInfo and saveUserInfo treat "" as no speaker.
        return WAApplication.instance == null || WAApplication.instance.currentDevice == null
                || WAApplication.instance.currentDevice.devStatus == null ? "" : WAApplication.instance.currentDevice.devStatus.uuid;
    }

    public static VeltabexUserInfo getUserInfo() {
        return getUserInfo(currentUuid());
    }

    public static VeltabexUserInfo getUserInfo(String uuid) {
        // An empty uuid skips the lookup; a missing key passes null to JsonUtils.fromJson.
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        return JsonUtils.fromJson(preferences().getString(KEY_USER + uuid, null), VeltabexUserInfo.class);
    }

    public static VeltabexUserInfo getCurrentUser() {
        return getUserInfo();
    }

    /** The sign-in client of the current speaker's account. */
    public static VeltabexUserInfo getAppConfig() {
        return getUserInfo();
    }

    public static String getLoginUserName() {
        VeltabexUserInfo userInfo = getUserInfo();
        // With no account, the name is an empty string rather than null.
        return userInfo == null ? "" : userInfo.getUserName();
    }

    /** Info without a uuid belongs to the current speaker. */
    public static void saveUserInfo(VeltabexUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(userInfo.uuid)) {
            userInfo.setUUID(currentUuid());
        }
        // The uuid is checked again after setUUID; if it is still empty, for example with no
        // current device, nothing is written.
        if (!TextUtils.isEmpty(userInfo.uuid)) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            preferences().edit().putString(KEY_USER + userInfo.uuid, JsonUtils.toJson(userInfo)).apply();
        }
    }

    public static void clearAuth(String uuid) {
        // An empty uuid is ignored, so this never removes an entry it cannot name.
        if (!TextUtils.isEmpty(uuid)) {
            preferences().edit().remove(KEY_USER + uuid).apply();
        }
    }

    public static String getClientId(VeltabexUserInfo userInfo) {
        // A null info object and a null field both give "", so callers can build URLs without null
        // checks.
        return userInfo == null || userInfo.clientId == null ? "" : userInfo.clientId;
    }

    public static String getRedirectUrl(VeltabexUserInfo userInfo) {
        return userInfo == null || userInfo.redirectUrl == null ? "" : userInfo.redirectUrl;
    }
}
