package tuneinstore;

import android.text.TextUtils;

import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.zentalia.linkplaytuneinsdk.bean.TuneInUserInfo;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;

/**
 * Keeps the TuneIn user of each speaker in the TuneIn preferences, under "tunein_user_info" plus
 * the speaker uuid. The tokens are stored as the speaker hands them over, encrypted.
 */
public abstract class TuneInTokenManager {

    /** The user of the current speaker, or null when none is stored. */
    public static TuneInUserInfo getUserInfo() {
        String uuid = LPMSTuneInManager.getInstance().getDeviceUuid();
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        String json = SortPrefs.getString(LPMSTuneInManager.getInstance().getPreferences(), "tunein_user_info" + uuid);
        return JsonUtils.fromJson(json, TuneInUserInfo.class);
    }

    /** Info without a uuid belongs to the current speaker. */
    public static void saveUserInfo(TuneInUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(userInfo.getUUID())) {
            userInfo.setUUID(LPMSTuneInManager.getInstance().getDeviceUuid());
        }
        if (TextUtils.isEmpty(userInfo.getUUID())) {
            return;
        }
        SortPrefs.putString(LPMSTuneInManager.getInstance().getPreferences(), "tunein_user_info" + userInfo.getUUID(),
                JsonUtils.toJson(userInfo));
    }

    public static void clearUserInfo(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        SortPrefs.remove(LPMSTuneInManager.getInstance().getPreferences(), "tunein_user_info" + uuid);
    }
}
