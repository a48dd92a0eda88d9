/*
 * Runs three asynchronous flows that report through ProfileCallback or LoginCallback. getProfile
 * asks the speaker over HTTP for its OAuth client name, id and secret. getAccessToken posts those
 * values and an authorization code to the Baidu OAuth token endpoint and returns the tokens.
 * getUserInfo calls a DLNA action on the device to read its login message. The profile from
 * getProfile is the input getAccessToken needs, and failures carry negative codes: -300 for the
 * profile and -301 or -302 for login.
 */
package app.evnonex;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexProfileInfo;

import app.net.retry.HttpApiBase;
import app.net.retry.HttpClient2;
import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import logging.Logger2;

import callback.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for EvnoNex sign-in: the device profile, the OAuth code-for-token exchange
 * and the login state.
 */
public abstract class EvnonexAccount {

    /**
     * onProfileFailed fires only when the HTTP request itself fails; an unparsable or rejected
     * body still arrives through onProfileLoaded.
     */
    public interface ProfileCallback {
        void onProfileLoaded(EvnonexProfileInfo info);

        void onProfileFailed(int code, Exception e);
    }

    /**
     * Shared by getUserInfo and getAccessToken; only getAccessToken sets requestType, to
     * "access_token".
     */
    public interface LoginCallback {
        void onLoginSuccess(EvnonexLoginInfo info);

        void onLoginFailed(int code, Exception e);
    }

    /**
     * Never returns null: {"msg":"ok"} gives msg "ok", while a missing msg key or text that is not
     * JSON gives "not login".
     */
    private static EvnonexLoginInfo parseUserInfo(String source) {
        EvnonexLoginInfo loginInfo = new EvnonexLoginInfo();
        try {
            JSONObject jobj = new JSONObject(source);
            if (jobj.has("msg")) {
                loginInfo.msg = jobj.getString("msg");
            } else {
                loginInfo.msg = "not login";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loginInfo.msg = "not login";
        }

        return loginInfo;
    }

    public static void getUserInfo(final DeviceItem deviceItem, final String resultKey, final LoginCallback callback) {
        // -301 means the item or its uuid is null, and -302 means no DLNA service is registered
        // for the uuid; both use the same message, so only the code tells them apart.
        if (deviceItem == null || deviceItem.uuid == null) {
            if (callback != null) {
                callback.onLoginFailed(-301, new Exception("dlna service is null"));
            }
            return;
        }

        final DeviceService deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
        if (deviceService == null) {
            if (callback != null) {
                callback.onLoginFailed(-302, new Exception("dlna service is null"));
            }
            return;
        }

        // resultKey is passed through unchanged as the service whose login the speaker reports.
        deviceService.invokeDlnaAction(resultKey, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                // The "Result" entry of the action reply holds the JSON text. Any successful
                // action reaches onLoginSuccess, even when the parsed msg is "not login".
                if (callback != null) {
                    String resultTxt = result.get("Result").toString();
                    Logger2.e("MUZO-UI", "Evnonex getUserInfo  onSuccess: " + resultTxt);
                    EvnonexLoginInfo loginInfo = parseUserInfo(resultTxt);
                    callback.onLoginSuccess(loginInfo);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                // Every action failure is reported as -301, with a fixed message in place of the
                // original throwable.
                Logger2.e("MUZO-UI", "evnonex getUserInfo  onFailure: " + ex.getLocalizedMessage());
                if (callback != null) {
                    callback.onLoginFailed(-301, new Exception("Get User Info Failed."));
                }
            }
        });
    }

    public static synchronized void getAccessToken(final EvnonexProfileInfo profileInfo, String code, final LoginCallback callback) {
        // With no profile the method returns without calling the callback at all.
        if (profileInfo == null)
            return;

        List<HttpApiBase.HttpHeader> requestHeaders = new ArrayList<>();
        requestHeaders.add(new HttpApiBase.HttpHeader("Content-Type", "application/json"));
        // Form fields reuse the HttpHeader name/value type.
        List<HttpApiBase.HttpHeader> params = new ArrayList<>();
        params.add(new HttpApiBase.HttpHeader("grant_type", "authorization_code"));
        params.add(new HttpApiBase.HttpHeader("code", code));
        params.add(new HttpApiBase.HttpHeader("client_id", profileInfo.client_id));
        params.add(new HttpApiBase.HttpHeader("client_secret", profileInfo.client_secert));
        try {
            // The profile's url is URL-decoded for redirect_uri; if decoding throws, redirect_uri
            // is left out of the request.
            params.add(new HttpApiBase.HttpHeader("redirect_uri", URLDecoder.decode(profileInfo.url, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpClient2.getInstance().postFormWithHeadersCallback("https://openapi.baidu.com/oauth/2.0/token", new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    // A null response is routed to the failure path, which reports code -301.
                    onFailure(new Exception("err"));
                    return;
                }
                ApiResponse response = (ApiResponse) obj;
                String source = response.body;

                // Each token field is copied only when its key is present, so absent keys leave
                // those fields unset on loginInfo.
                try {
                    JSONObject obj_access_token = new JSONObject(source);
                    EvnonexLoginInfo loginInfo = new EvnonexLoginInfo();
                    loginInfo.requestType = "access_token";
                    if (obj_access_token.has("access_token")) {
                        loginInfo.access_token = obj_access_token.getString("access_token");
                    }
                    if (obj_access_token.has("refresh_token")) {
                        loginInfo.refresh_token = obj_access_token.getString("refresh_token");
                    }
                    if (obj_access_token.has("token_type")) {
                        loginInfo.token_type = obj_access_token.getString("token_type");
                    }
                    if (obj_access_token.has("expires_in")) {
                        loginInfo.expires_in = obj_access_token.getString("expires_in");
                    }

                    callback.onLoginSuccess(loginInfo);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON is reported through onFailure as -301 with the
                    // JSONException.
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onLoginFailed(-301, error);
                }
            }
        }, requestHeaders, params);
    }

    public static void getProfile(DeviceItem deviceItem, final ProfileCallback callback) {
        final String cmd = AlexaCommands.getAlexaProfile(deviceItem);
        final DeviceItem item = deviceItem;
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        api.getAsync(cmd, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                ApiResponse response = (ApiResponse) obj;
                String source = response.body;
                EvnonexProfileInfo profileInfo = new EvnonexProfileInfo();
                Logger2.e("MUZO-UI", "Evnonex getProfile   onSuccess  : " + source);

                // dsn is filled from the device status before any parsing, so it is set even when
                // the body is rejected.
                profileInfo.dsn = item.devStatus.uuid;
                // skip parsing when the device rejects the command
                if (source != null && !source.equals("unknown command") && !source.equals("Failed")) {
                    try {
                        JSONObject jobj = new JSONObject(source);
                        // The three fields are copied only when all three keys exist; a body with
                        // name and client_id but no client_secret leaves all three unset.
                        if (jobj.has("name")) {
                            if (jobj.has("client_id")) {
                                if (jobj.has("client_secret")) {
                                    profileInfo.name = jobj.getString("name");
                                    profileInfo.client_id = jobj.getString("client_id");
                                    profileInfo.client_secert = jobj.getString("client_secret");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A rejected or partial body still comes back as a profile, not as a failure.
                if (callback != null) {
                    callback.onProfileLoaded(profileInfo);
                }

            }

            @Override
            public void onFailure(Exception error) {
                Logger2.e("MUZO-UI", "Evnonex getProfile   onFailure  : " + error.getMessage());
                if (callback != null) {
                    callback.onProfileFailed(-300, error);
                }
            }
        });
    }

    /**
     * The device's reply goes straight to cb with no parsing.
     */
    public static void sendAmazonAccessToken(DeviceItem deviceItem, String access_token, String refresh_token, ResponseCallback cb) {
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        api.getAsync(AlexaCommands.setAmazonTokenCommand(deviceItem, access_token, refresh_token), cb);
    }
}
