package session;

import android.text.TextUtils;

import com.zentalia.linkplaytuneinsdk.bean.TuneInUserInfo;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import java.util.UUID;

import token.TokenCallback;
import tuneinstore.TuneInTokenManager;

/**
 * The TuneIn session of the current speaker: its partner id and serial for the query strings, the
 * sign-in state and the access token.
 */
public abstract class SessionHelper {

    public static TuneInUserInfo getUserInfo() {
        return TuneInTokenManager.getUserInfo();
    }

    public static String getPartnerId(TuneInUserInfo userInfo) {
        return null != userInfo && null != userInfo.getPartnerId() ? userInfo.getPartnerId() : "";
    }

    public static String getSerial(TuneInUserInfo userInfo) {
        return null != userInfo ? userInfo.getSerial() : "";
    }

    /** A fresh value for the sign-in request, sent back unchanged with the answer. */
    public static String getState() {
        return UUID.randomUUID().toString();
    }

    /**
     * Hands over the decrypted access token of the current speaker's user. The stored info is left
     * encrypted: a copy is decrypted.
     */
    public static void requestToken(TokenCallback callback) {
        TuneInUserInfo userInfo = getUserInfo();
        if (null == userInfo || TextUtils.isEmpty(userInfo.getAccessToken())) {
            callback.onError(new Exception("no TuneIn account"));
            return;
        }
        TuneInUserInfo copy = JsonUtils.fromJson(JsonUtils.toJson(userInfo), TuneInUserInfo.class);
        String token = copy.decrypt().getAccessToken();
        if (TextUtils.isEmpty(token)) {
            callback.onError(new Exception("TuneIn token unreadable"));
            return;
        }
        callback.onSuccess(token);
    }
}
