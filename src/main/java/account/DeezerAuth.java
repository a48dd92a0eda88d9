package account;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.service.DeviceService;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import java.util.Map;

import callback.ResultCallback;
import v4.AppContext;

/**
 * The speaker's Deezer login: the speaker holds the session, so the app asks it for the user info
 * (msg "Auto_Define" with the user's name and home list when logged in, "not login" when not) and
 * asks it to log out.
 */
public class DeezerAuth {
    private static final DeezerAuth INSTANCE = new DeezerAuth();

    /** The user info the speaker answered, or why it could not be asked. */
    public interface DeezerAuthCallback {
        void onSuccess(DeezerUserInfoItem item);

        void onFailure(Throwable error);
    }

    public static DeezerAuth getInstance() {
        return INSTANCE;
    }

    public static DeezerAuth instance() {
        return INSTANCE;
    }

    /** The user info in a speaker's reply or notification, or null when it is not one. */
    public static DeezerUserInfoItem parseUserInfo(String json) {
        return JsonUtils.fromJson(json, DeezerUserInfoItem.class);
    }

    public void login(String source, DeviceService service, final DeezerAuthCallback callback) {
        if (service == null) {
            callback.onFailure(new Exception("null service provider"));
            return;
        }
        service.getUserInfo(source, new UserInfoResult(callback));
    }

    public void login(String source, DeezerAuthCallback callback) {
        login(source, currentService(), callback);
    }

    public void getUserInfo(String source, DeezerAuthCallback callback) {
        login(source, currentService(), callback);
    }

    public void fetchUserInfo(String source, DeezerAuthCallback callback) {
        login(source, currentService(), callback);
    }

    /** Logs the speaker out of the source; the reply's msg is "ok" when it did. */
    public void logout(String source, DeezerAuthCallback callback) {
        DeviceService service = currentService();
        if (service == null) {
            callback.onFailure(new Exception("null service provider"));
            return;
        }
        service.logout(source, new UserInfoResult(callback));
    }

    private static DeviceService currentService() {
        DeviceItem device = AppContext.useSelectedDevice
                ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
        return WAApplication.instance.getOrCreateServiceProvider(device);
    }

    private static class UserInfoResult implements ResultCallback<Map<String, Object>> {
        private final DeezerAuthCallback callback;

        UserInfoResult(DeezerAuthCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Map<String, Object> data) {
            Object result = data == null ? null : data.get("Result");
            DeezerUserInfoItem item = result == null ? null : parseUserInfo(result.toString());
            if (item == null) {
                onFailure(new Exception("null result"));
                return;
            }
            callback.onSuccess(item);
        }

        @Override
        public void onFailure(Throwable error) {
            callback.onFailure(error);
        }
    }
}
