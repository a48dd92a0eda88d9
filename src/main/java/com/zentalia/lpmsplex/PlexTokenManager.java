/*
 * Keeps the Plex login account, per-user info and the chosen library sections in the shared
 * ResponseCache, and keeps a remember-me flag in preferences. Values are written as JSON through
 * JsonUtils and parsed back on read; a read returns null when the entry is absent or empty.
 * Section keys join a device id to a fixed suffix, and the device id defaults to the manager's
 * current device. Clearing or saving user info then notifies the protocol with that user's id.
 */
package com.zentalia.lpmsplex;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.database.ResponseCache;
import com.zentalia.lpmdpkit.database.bean.LPMSResponseBodyBean;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmsplex.bean.PlexPlayItem;
import com.zentalia.lpmsplex.bean.PlexUserInfo;

import java.util.List;

/**
 * Static helpers for the Plex account, user info and section choices kept in ResponseCache;
 * section keys are scoped per device id.
 */
public abstract class PlexTokenManager {

    /**
     * Removes only the stored account; user info and section choices stay until clearUserData
     * runs.
     */
    public static void clearAccount() {
        ResponseCache.getInstance().remove("Plex", "plex_account");
    }

    /**
     * An empty uuid returns at once, because the key builders would otherwise fall back to the
     * current device id and clear that device's sections instead.
     */
    public static void clearUserData(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        ResponseCache.getInstance().remove("Plex", "plex_user_info" + uuid);
        ResponseCache.getInstance().remove("Plex", buildLocalSectionsKey(uuid));
        ResponseCache.getInstance().remove("Plex", buildCheckedSectionsKey(uuid));
        LPMSPlexManager.INSTANCE.getProtocol().notifyStatus(uuid, "Plex");
    }

    /**
     * Returns null when nothing was saved or the saved text is empty; otherwise the single item
     * written by saveCheckedSection is parsed back.
     */
    public static PlexPlayItem getCheckedSection() {
        LPMSResponseBodyBean bean = ResponseCache.getInstance().get(getCheckedSectionsKey());
        if (bean == null) {
            return null;
        }
        String result = bean.getResult();
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JsonUtils.fromJson(result, PlexPlayItem.class);
    }

    private static String getCheckedSectionsKey() {
        return buildCheckedSectionsKey(null);
    }

    /**
     * A null or empty id falls back to the manager's device id, so device id abc gives the key
     * abcplex_checked_sections; saves and reads made without an id always address the current
     * device.
     */
    private static String buildCheckedSectionsKey(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = LPMSPlexManager.INSTANCE.getDeviceId();
        }
        return deviceId + "plex_checked_sections";
    }

    public static List<PlexPlayItem> getLocalSections() {
        LPMSResponseBodyBean bean = ResponseCache.getInstance().get(getLocalSectionsKey());
        if (bean == null) {
            return null;
        }
        String result = bean.getResult();
        if (!TextUtils.isEmpty(result)) {
            // The anonymous TypeToken keeps the generic element type, so the elements come back as
            // PlexPlayItem objects rather than untyped maps.
            return JsonUtils.fromJsonWithType(result, new TypeToken<List<PlexPlayItem>>() {
            });
        }
        return null;
    }

    private static String getLocalSectionsKey() {
        return buildLocalSectionsKey(null);
    }

    private static String buildLocalSectionsKey(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = LPMSPlexManager.INSTANCE.getDeviceId();
        }
        LogUtils.log("LPMSPlex", "getLocalSectionsKey = " + deviceId + "plex_local_sections");
        return deviceId + "plex_local_sections";
    }

    /**
     * Uses the current device id as the user id, so this finds only info saved with a UUID equal
     * to that id.
     */
    public static PlexUserInfo getCurrentUserInfo() {
        return getUserInfo(LPMSPlexManager.INSTANCE.getDeviceId());
    }

    public static PlexUserInfo getUserInfo(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        LPMSResponseBodyBean bean = ResponseCache.getInstance().get("plex_user_info" + userId);
        if (bean == null) {
            return null;
        }
        String result = bean.getResult();
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JsonUtils.fromJson(result, PlexUserInfo.class);
    }

    /**
     * Changes the caller's account in place: after this returns, its password field holds the
     * encrypted value.
     */
    public static synchronized void saveAccount(LPAccount account) {
        // The password is stored encrypted
        account.setUserPassword(ToastUtils2.encryptPassword(LPMSPlexManager.INSTANCE.getContext(), account.getUserPassword()));
        String json = JsonUtils.toJson(account);
        LogUtils.log("LPMSPlex", "saveAccount");
        ResponseCache.getInstance().put("Plex", "plex_account", json);
    }

    /**
     * The flag goes to shared preferences rather than ResponseCache, so clearAccount leaves it
     * set.
     */
    public static synchronized void saveAccountRemember(boolean remember) {
        LogUtils.log("LPMSPlex", "saveAccountRemember = " + remember);
        SortPrefs.putBoolean(LPMSPlexManager.INSTANCE.getPreferences(), "plex_account_remember", remember);
    }

    public static void saveCheckedSection(LPPlayItem item) {
        String json = JsonUtils.toJson(item);
        LogUtils.log("LPMSPlex", "saveCheckedSection = " + json);
        ResponseCache.getInstance().put("Plex", getCheckedSectionsKey(), json);
    }

    /**
     * The raw list is serialized as given; getLocalSections later reads every element back as a
     * PlexPlayItem.
     */
    public static void saveLocalSections(List list) {
        String json = JsonUtils.toJson(list);
        LogUtils.log("LPMSPlex", "saveLocalSections = " + json);
        ResponseCache.getInstance().put("Plex", getLocalSectionsKey(), json);
    }

    /**
     * Info without a UUID is logged and then dropped, because the UUID forms both the cache key
     * and the id sent with the status notice.
     */
    public static synchronized void saveUserInfoFromDevice(PlexUserInfo plexUserInfo) {
        LogUtils.log("LPMSPlex", "saveUserInfoFromDevice = " + JsonUtils.toJson(plexUserInfo));
        if (plexUserInfo != null && !TextUtils.isEmpty(plexUserInfo.getUUID())) {
            ResponseCache.getInstance().put("Plex", "plex_user_info" + plexUserInfo.getUUID(), JsonUtils.toJson(plexUserInfo));
            LPMSPlexManager.INSTANCE.getProtocol().notifyStatus(plexUserInfo.getUUID(), "Plex");
        }
    }
}
