/*
 * Stores and reads each speaker's TIDAL account as JSON in the manager's preferences, keyed by
 * "tidal_user_info" plus the speaker uuid, and keeps a single stream quality under
 * "tidal_quality". The no-argument getters resolve the current speaker from the manager's provider
 * id and then read that speaker's stored info. When the preferences are missing, the getters
 * return null or -1; the client id, redirect URI and server URL come back as "" when no info is
 * stored. fetchSessionInfo chains getAccessToken into a background HTTP call, so its callback
 * fires on an executor thread, not on the caller's.
 */
package session;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmdpkit.utils.TaskExecutor;
import com.zentalia.lpmstidal.LPMSTidalManager;
import com.zentalia.lpmstidal.bean.TidalUserInfo;

import app.tidal.TidalPairCallback;
import app.tidal.TidalStringCallback;
import app.tidal2.HttpClientProvider;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The TIDAL account of each speaker, kept in the TIDAL preferences under "tidal_user_info" plus the
 * speaker uuid (tokens in plain form), and the chosen stream quality. The current speaker is the
 * manager's provider.
 */
public abstract class TidalSession {

    public static TidalUserInfo getUserInfo() {
        return getUserInfo(LPMSTidalManager.getInstance().getProviderId());
    }

    public static TidalUserInfo getUserInfo(String uuid) {
        // An empty uuid would read the bare "tidal_user_info" key, so it is refused; null
        // preferences mean nothing can be read.
        if (TextUtils.isEmpty(uuid) || null == LPMSTidalManager.getInstance().getPreferences()) {
            return null;
        }
        // The key is the prefix followed directly by the uuid, with no separator; the stored value
        // is the JSON that saveUserInfo writes.
        String json = SortPrefs.getString(LPMSTidalManager.getInstance().getPreferences(), "tidal_user_info" + uuid);
        return JsonUtils.fromJson(json, TidalUserInfo.class);
    }

    /** Info without a uuid belongs to the current speaker. */
    public static void saveUserInfo(TidalUserInfo userInfo) {
        if (null == userInfo || null == LPMSTidalManager.getInstance().getPreferences()) {
            return;
        }
        // Sets the uuid on the passed object itself, so the caller's info keeps the current
        // speaker's uuid afterwards.
        if (TextUtils.isEmpty(userInfo.getUUID())) {
            userInfo.setUUID(LPMSTidalManager.getInstance().getProviderId());
        }
        // Still empty means there is no current speaker either; saving would write under the bare
        // prefix, so it stops.
        if (TextUtils.isEmpty(userInfo.getUUID())) {
            return;
        }
        SortPrefs.putString(LPMSTidalManager.getInstance().getPreferences(), "tidal_user_info" + userInfo.getUUID(), JsonUtils.toJson(userInfo));
    }

    public static void clearSession(String uuid) {
        if (TextUtils.isEmpty(uuid) || null == LPMSTidalManager.getInstance().getPreferences()) {
            return;
        }
        // Removes only this speaker's entry; the shared quality setting and the accounts of other
        // speakers stay.
        SortPrefs.remove(LPMSTidalManager.getInstance().getPreferences(), "tidal_user_info" + uuid);
    }

    /** The access token of the current speaker's user. */
    public static void getAccessToken(TidalStringCallback callback) {
        TidalUserInfo userInfo = getUserInfo();
        // A stored account with an empty token counts as no account; the callback is called
        // synchronously on the caller's thread.
        if (null == userInfo || TextUtils.isEmpty(userInfo.getAccessToken())) {
            callback.onError(new Exception("no TIDAL account"));
            return;
        }
        callback.onSuccess(userInfo.getAccessToken());
    }

    public static String getSessionId(TidalUserInfo userInfo) {
        return null != userInfo && null != userInfo.getSessionId() ? userInfo.getSessionId() : "";
    }

    /** The stream quality chosen (0 low ... 3 max), or -1 when none was chosen yet. */
    public static int getQuality() {
        // This -1 matches the default used below, so callers cannot tell missing preferences apart
        // from no choice.
        if (null == LPMSTidalManager.getInstance().getPreferences()) {
            return -1;
        }
        return LPMSTidalManager.getInstance().getPreferences().getInt("tidal_quality", -1);
    }

    public static void setQuality(int quality) {
        if (null != LPMSTidalManager.getInstance().getPreferences()) {
            // The quality is one value for all speakers, not keyed by uuid.
            SortPrefs.putInt(LPMSTidalManager.getInstance().getPreferences(), "tidal_quality", quality);
        }
    }

    public static String getClientId() {
        TidalUserInfo userInfo = getUserInfo();
        return null != userInfo && null != userInfo.getClientId() ? userInfo.getClientId() : "";
    }

    public static String getRedirectUri() {
        TidalUserInfo userInfo = getUserInfo();
        return null != userInfo && null != userInfo.getRedirectUri() ? userInfo.getRedirectUri() : "";
    }

    /** The sign-in server the speaker uses; "" when none is known. */
    public static String getServerUrl() {
        TidalUserInfo userInfo = getUserInfo();
        return null != userInfo && null != userInfo.getServerUrl() ? userInfo.getServerUrl() : "";
    }

    /** Asks TIDAL about the current session (GET sessions); hands over the body and its ETag. */
    public static void fetchSessionInfo(final TidalPairCallback callback) {
        // The token lookup is synchronous, so a missing account reaches onError before any thread
        // is used.
        getAccessToken(new TidalStringCallback() {
            @Override
            public void onSuccess(final String token) {
                // OkHttp's blocking execute must not run on the main thread, so the request goes
                // to the shared executor, and the callback then runs there too.
                TaskExecutor.getInstance().execute(() -> {
                    try {
                        Request request = new Request.Builder().url("https://api.tidal.com/v1/sessions")
                                .addHeader("Authorization", "Bearer " + token).get().build();
                        Response response = HttpClientProvider.getInstance().getClient().newCall(request).execute();
                        // The body is read once, before the status check, so the error message
                        // below can include it.
                        String body = null != response.body() ? response.body().string() : "";
                        if (response.isSuccessful()) {
                            // The ETag is null when the response carries no such header.
                            callback.onResult(body, response.header("ETag"));
                        } else {
                            callback.onError(new Exception("sessions error " + response.code() + " " + body));
                        }
                    } catch (Exception e) {
                        // Network failures and body read errors alike end in onError, called from
                        // the executor thread.
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onError(Exception exception) {
                callback.onError(exception);
            }
        });
    }
}
