/*
 * Manages the app's Spotify sign-in. init stores the client credentials. exchangeCode and
 * refreshToken post form bodies through requestTokens, which runs on a background executor, merges
 * the reply into the stored user record and saves it as JSON in the Spotify preferences. The
 * record's expires_in holds an absolute time in epoch seconds, which the callback form of
 * getAccessToken compares with the clock to choose between the stored token and a refresh. init
 * must run before any token request, since requestTokens reads the client id and secret from these
 * fields.
 */
package f8;

import android.text.TextUtils;
import android.util.Base64;

import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmdpkit.utils.TaskExecutor;
import com.zentalia.lpmsspotify.bean.SpotifyUserInfo;

import app.callback.StringCallback;
import app.callback.StringCancelCallback;
import app.callback.StringResultCallback;
import app.http2.HttpClientSingleton;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import res.ids.SpotifyService;

/**
 * The app's Spotify sign-in: its client (id, secret, redirect address, from init) and the user's
 * tokens and profile, kept in the Spotify preferences. Tokens come from accounts.spotify.com, the
 * profile from api.spotify.com/v1/me.
 */
public abstract class SpotifyAuth {
    private static final String TOKEN_URL = "https://accounts.spotify.com/api/token";
    private static final String KEY_USER = "spotify_user_info";

    /**
     * These start empty and are replaced only by init, so a request made earlier sends empty
     * credentials.
     */
    private static String clientId = "";
    private static String redirectUri = "";
    private static String clientSecret = "";

    public static void init(String clientId, String redirectUri, String clientSecret) {
        SpotifyAuth.clientId = clientId;
        SpotifyAuth.redirectUri = redirectUri;
        SpotifyAuth.clientSecret = clientSecret;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getRedirectUri() {
        return redirectUri;
    }

    /** The stored access token of the signed-in user, or null when nobody is signed in. */
    public static String getAccessToken() {
        SpotifyUserInfo userInfo = getUserInfo();
        return null == userInfo ? null : userInfo.getAccess_token();
    }

    /** The signed-in user, or null. */
    public static SpotifyUserInfo getUserInfo() {
        // Without the Spotify preferences, no user is read, so every caller treats this as signed
        // out.
        if (null == SpotifyService.INSTANCE.getPreferences()) {
            return null;
        }
        return JsonUtils.fromJson(SortPrefs.getString(SpotifyService.INSTANCE.getPreferences(), KEY_USER), SpotifyUserInfo.class);
    }

    private static void saveUserInfo(SpotifyUserInfo userInfo) {
        if (null != SpotifyService.INSTANCE.getPreferences()) {
            SortPrefs.putString(SpotifyService.INSTANCE.getPreferences(), KEY_USER, JsonUtils.toJson(userInfo));
        }
    }

    /** Forgets the signed-in user. */
    public static void logout() {
        if (null != SpotifyService.INSTANCE.getPreferences()) {
            SortPrefs.remove(SpotifyService.INSTANCE.getPreferences(), KEY_USER);
        }
    }

    /** Trades the code of the sign-in page for the user's tokens and profile, and keeps them. */
    public static void exchangeCode(final String code, final StringCancelCallback callback) {
        // The redirect address must be the one used to open the sign-in page, which is why init
        // keeps it.
        FormBody body = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", code)
                .add("redirect_uri", redirectUri)
                .build();
        // Passing no known user makes requestTokens build the record from the token reply and then
        // fetch the profile.
        requestTokens(body, null, new StringResultCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Exception ex) {
                callback.onError(ex);
            }
        });
    }

    /** Gets a new access token with the refresh token and keeps it. */
    public static void refreshToken(StringResultCallback callback) {
        SpotifyUserInfo userInfo = getUserInfo();
        // Without a stored refresh token, the callback fails at once and nothing is sent.
        if (null == userInfo || TextUtils.isEmpty(userInfo.getRefresh_token())) {
            callback.onError(new Exception("no Spotify account"));
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", userInfo.getRefresh_token())
                .build();
        // The stored record is passed so the refresh updates it in place and keeps its profile.
        requestTokens(body, userInfo, callback);
    }

    /** The user's access token, refreshed first when it has run out. */
    public static void getAccessToken(final StringCallback callback) {
        SpotifyUserInfo userInfo = getUserInfo();
        if (null == userInfo || TextUtils.isEmpty(userInfo.getAccess_token())) {
            callback.onError(new Exception("no Spotify account"));
            return;
        }
        // expires_in was stored as epoch seconds, so the token is reused while it lies in the
        // future. At the exact second it counts as expired and is refreshed.
        if (userInfo.getExpires_in() > System.currentTimeMillis() / 1000) {
            callback.onSuccess(userInfo.getAccess_token());
            return;
        }
        refreshToken(new StringResultCallback() {
            @Override
            public void onSuccess(String accessToken) {
                callback.onSuccess(accessToken);
            }

            @Override
            public void onError(Exception ex) {
                callback.onError(ex);
            }
        });
    }

    /**
     * Posts to the token address with the client's credentials, keeps the tokens (expiry as epoch
     * seconds) and, on a first sign-in, the profile; hands over the access token.
     */
    private static void requestTokens(final FormBody body, final SpotifyUserInfo known, final StringResultCallback callback) {
        TaskExecutor.getExecutor().execute(() -> {
            try {
                // The client id and secret, joined by a colon, are sent Base64-encoded without
                // line breaks as HTTP Basic credentials.
                String credentials = Base64.encodeToString((clientId + ":" + clientSecret).getBytes("UTF-8"), Base64.NO_WRAP);
                Request request = new Request.Builder().url(TOKEN_URL).post(body)
                        .addHeader("Authorization", "Basic " + credentials).build();
                Response response = HttpClientSingleton.getInstance().getClient().newCall(request).execute();
                // The body is read before the status is checked so that an error reply's text can
                // go into the exception message.
                String text = null != response.body() ? response.body().string() : "";
                SpotifyUserInfo tokens = JsonUtils.fromJson(text, SpotifyUserInfo.class);
                // A failed status, an unparsable body or an empty access token all end in onError,
                // and nothing is saved.
                if (!response.isSuccessful() || null == tokens || TextUtils.isEmpty(tokens.getAccess_token())) {
                    callback.onError(new Exception(text + " error code = " + response.code()));
                    return;
                }
                // A refresh updates the known record. A first sign-in uses the parsed reply itself
                // as the record.
                SpotifyUserInfo userInfo = null != known ? known : tokens;
                userInfo.setAccess_token(tokens.getAccess_token());
                // A reply without a refresh token keeps the previous one, so later refreshes can
                // still work.
                if (!TextUtils.isEmpty(tokens.getRefresh_token())) {
                    userInfo.setRefresh_token(tokens.getRefresh_token());
                }
                // The reply gives a lifetime in seconds, which is turned into an absolute time.
                // For example, a 3600-second lifetime at clock 1000 stores 4600.
                userInfo.setExpires_in(System.currentTimeMillis() / 1000 + tokens.getExpires_in());
                // The profile is fetched only when the record has none, which in practice means a
                // first sign-in.
                if (null == userInfo.getUser()) {
                    Request me = new Request.Builder().url("https://api.spotify.com/v1/me")
                            .addHeader("Authorization", "Bearer " + tokens.getAccess_token()).build();
                    Response meResponse = HttpClientSingleton.getInstance().getClient().newCall(me).execute();
                    // A failed profile request leaves the user empty but still saves the tokens,
                    // so the next token request tries again.
                    if (meResponse.isSuccessful() && null != meResponse.body()) {
                        userInfo.setUser(JsonUtils.fromJson(meResponse.body().string(), SpotifyUserInfo.UserBean.class));
                    } else if (null != meResponse.body()) {
                        meResponse.body().close();
                    }
                }
                saveUserInfo(userInfo);
                callback.onSuccess(userInfo.getAccess_token());
            } catch (Exception e) {
                // Network, parsing and encoding failures all reach the callback on the executor
                // thread.
                callback.onError(e);
            }
        });
    }
}
