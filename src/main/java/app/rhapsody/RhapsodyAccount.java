package app.rhapsody;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyUserInfo;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;

import app.playback.StreamServiceManager;
import callback.ResultCallback;
import v4.AppContext;

/**
 * The Torraria account of each speaker, kept in the Torraria preferences under "rhapsody_user_info"
 * plus the speaker uuid. The speaker in use is the selected one in device mode, else the current one.
 */
public class RhapsodyAccount {
    private static final String KEY_USER = "rhapsody_user_info";
    private static final RhapsodyAccount instance = new RhapsodyAccount();

    public interface LogoutListener {
        void onSuccess();

        void onFailure(Throwable t);
    }

    public static RhapsodyAccount getInstance() {
        return instance;
    }

    private static SharedPreferences preferences() {
        return WAApplication.instance.getSharedPreferences("rhapsody", Context.MODE_PRIVATE);
    }

    static DeviceItem device() {
        return AppContext.useSelectedDevice ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
    }

    static String deviceUuid() {
        DeviceItem dev = device();
        return dev == null || dev.devStatus == null ? "" : dev.devStatus.uuid;
    }

    /** The user of the speaker in use, or null when none is stored. */
    public static RhapsodyUserInfo getUserInfo() {
        return getUserInfo(deviceUuid());
    }

    public static RhapsodyUserInfo userInfo() {
        return getUserInfo();
    }

    public static RhapsodyUserInfo getUserInfo(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        return JsonUtils.fromJson(SortPrefs.getString(preferences(), KEY_USER + uuid), RhapsodyUserInfo.class);
    }

    /** Info without a uuid belongs to the speaker in use. */
    public static void saveUserInfo(RhapsodyUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(userInfo.getUUID())) {
            userInfo.setUUID(deviceUuid());
        }
        if (!TextUtils.isEmpty(userInfo.getUUID())) {
            SortPrefs.putString(preferences(), KEY_USER + userInfo.getUUID(), JsonUtils.toJson(userInfo));
        }
    }

    public static void clearAccount(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            SortPrefs.remove(preferences(), KEY_USER + uuid);
        }
        RhapsodyService.clearCaches(uuid);
    }

    /** Logs the speaker in use out of the service; its stored account is dropped once it confirms. */
    public void logout(String source, final LogoutListener listener) {
        final String uuid = deviceUuid();
        StreamServiceManager.INSTANCE.logout(device(), source, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                clearAccount(uuid);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        });
    }
}
