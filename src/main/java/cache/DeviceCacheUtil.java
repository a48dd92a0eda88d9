package cache;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;

/**
 * Account data cached per device uuid (the "Prime" login of a speaker), kept in its own
 * preference file so that signing out of a device clears only that device's entry.
 */
public final class DeviceCacheUtil {

    private static final String DEFAULT_STORE = "device_cache";
    private static final String KEY_AMAZON_USER = "amazon_user@";

    private static SPUtils store;

    /** The cached Amazon account of one device. */
    public static class AmazonUserInfo {
        public String userId;
        public String accessToken;
    }

    private DeviceCacheUtil() {
    }

    /** Opens the store; a null name opens the default one. */
    public static void init(String storeName) {
        store = SPUtils.getInstance(storeName == null ? DEFAULT_STORE : storeName);
    }

    private static SPUtils store() {
        if (store == null) {
            init(null);
        }
        return store;
    }

    /** The cached account of the device, or null when none is cached or uuid is null. */
    public static AmazonUserInfo getAmazonUserInfo(String uuid) {
        if (uuid == null) {
            return null;
        }
        String json = store().getString(KEY_AMAZON_USER + uuid, null);
        return json == null ? null : new Gson().fromJson(json, AmazonUserInfo.class);
    }

    public static void saveAmazonUserInfo(String uuid, AmazonUserInfo info) {
        if (uuid != null && info != null) {
            store().put(KEY_AMAZON_USER + uuid, new Gson().toJson(info));
        }
    }

    public static void clearUserData(String uuid) {
        if (uuid != null) {
            store().remove(KEY_AMAZON_USER + uuid);
        }
    }
}
