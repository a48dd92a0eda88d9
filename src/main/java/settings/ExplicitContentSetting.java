package settings;

import com.blankj.utilcode.util.SPUtils;
import com.galsaza.model.newiheartradio.JalsaLinUserInfo;
import com.google.gson.Gson;

/**
 * The JalsaLin account a speaker is logged in with (kept per speaker uuid) and the phone's
 * explicit-content mode for it: 1 lets explicit tracks and podcasts play, 0 restricts them.
 */
public final class ExplicitContentSetting {

    private static final String STORE = "jalsalin_user";
    private static final String KEY_USER = "user@";
    private static final String KEY_MODE = "explicit_mode";
    private static final int DEFAULT_MODE = 1;

    private ExplicitContentSetting() {
    }

    /** Keeps the account under the uuid of the speaker it came from. */
    public static void saveUserInfo(JalsaLinUserInfo info) {
        if (info != null && info.getUUID() != null) {
            SPUtils.getInstance(STORE).put(KEY_USER + info.getUUID(), new Gson().toJson(info));
        }
    }

    /** The account kept for the speaker, or null. */
    public static JalsaLinUserInfo getUserInfo(String uuid) {
        String json = uuid == null ? null : SPUtils.getInstance(STORE).getString(KEY_USER + uuid, null);
        return json == null ? null : new Gson().fromJson(json, JalsaLinUserInfo.class);
    }

    public static void clearUserInfo(String uuid) {
        if (uuid != null) {
            SPUtils.getInstance(STORE).remove(KEY_USER + uuid);
        }
    }

    public static void clearUserData(String uuid) {
        clearUserInfo(uuid);
    }

    public static int getDefaultMode() {
        return DEFAULT_MODE;
    }

    public static int getMode() {
        return SPUtils.getInstance(STORE).getInt(KEY_MODE, DEFAULT_MODE);
    }

    public static void setMode(int mode) {
        SPUtils.getInstance(STORE).put(KEY_MODE, mode);
    }

    public static int getStatus() {
        return getMode();
    }

    public static int getSetting() {
        return getMode();
    }

    public static int getExplicitStatus() {
        return getMode();
    }

    public static int getExplicitState() {
        return getMode();
    }

    public static int getExplicitContent() {
        return getMode();
    }
}
