/*
 * Looks up the speaker's DeviceService in DlnaServiceProviderPool by uuid, sends the request for
 * the given source and turns the Map it answers with into this class's callback types. A missing
 * service is reported as a failure at once, without any request. Each branch here ends in one call
 * to the caller's callback, which is used without a null check.
 */
package tidal.api;

import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import java.util.Map;

import callback.ResultCallback;

/**
 * A service's account on a speaker, asked of the speaker with that uuid: its user info (msg
 * "Auto_Define" when signed in, "not login" otherwise) and the logout.
 */
public class TidalUserService {
    private static final TidalUserService instance = new TidalUserService();

    public interface UserInfoCallback {
        void onSuccess(TiDalGetUserInfoItem item);

        void onFailure(Throwable error);
    }

    public interface LoginCallback {
        void onSuccess(TiDalLoginBaseItem result);

        void onFailure(Throwable error);
    }

    public static TidalUserService getInstance() {
        return instance;
    }

    /**
     * source names the service whose account is asked for. The parsed item is passed on without
     * checking its msg, so a signed-out account still arrives through onSuccess.
     */
    public void fetchUserInfo(String uuid, String source, final UserInfoCallback callback) {
        DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(uuid);
        if (service == null) {
            callback.onFailure(new Exception("null service provider"));
            return;
        }
        service.getUserInfo(source, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                // The account comes back as JSON text under the key "Result". A null map, a
                // missing key or a parse that yields null all end in the "null result" failure.
                Object result = map == null ? null : map.get("Result");
                TiDalGetUserInfoItem item = result == null ? null
                        : JsonUtils.fromJson(result.toString(), TiDalGetUserInfoItem.class);
                if (item == null) {
                    callback.onFailure(new Exception("null result"));
                    return;
                }
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    public void logout(String uuid, String source, final LoginCallback callback) {
        DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(uuid);
        if (service == null) {
            callback.onFailure(new Exception("null service provider"));
            return;
        }
        service.logout(source, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                // The answer's content is not read: any success is reported as an empty
                // TiDalLoginBaseItem.
                callback.onSuccess(new TiDalLoginBaseItem());
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }
}
