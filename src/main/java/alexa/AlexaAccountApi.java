package alexa;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;

import app.evnonex.AlexaCommands;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.HttpClient2;
import app.net.retry.ResponseCallback;

import callback.ResultCallback;
import logging.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alexa sign-in on a speaker: the speaker's Alexa commands (profile, tokens, language, country,
 * request sound, logout) over its HTTP API, its login state over UPnP, and the Amazon (LWA)
 * code-for-token exchange. Several names of one request are kept for their callers.
 */
public abstract class AlexaAccountApi {

    /** Base address of the Amazon (LWA) token service; a setting may point it elsewhere. */
    public static String amazonApiHost = "https://api.amazon.com";

    /**
     * Result of a login-state or token request. The spellings of each outcome call one another in
     * turn, so an implementation overrides whichever one it uses.
     */
    public interface AlexaLoginCallback {
        default void onSuccess(AmazonLoginInfo info) {
            onLoginSuccess(info);
        }

        default void onLoginSuccess(AmazonLoginInfo info) {
            onResult(info);
        }

        default void onResult(AmazonLoginInfo info) {
        }

        default void onFailure(int code, Exception e) {
            onFailed(code, e);
        }

        default void onFailed(int code, Exception e) {
            onLoginFailed(code, e);
        }

        default void onLoginFailed(int code, Exception e) {
        }
    }

    // ---- login state (UPnP GetUserInfo of the service) ----

    /**
     * The device's login to source ("ALEXA"): msg "login" when signed in. Codes: -301 without a
     * device or when the action fails, -302 when no DeviceService serves the device.
     */
    public static void getLoginStatus(DeviceItem deviceItem, String source, final AlexaLoginCallback callback) {
        if (deviceItem == null || deviceItem.uuid == null) {
            callback.onFailure(-301, new Exception("dlna service is null"));
            return;
        }
        DeviceService deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
        if (deviceService == null) {
            callback.onFailure(-302, new Exception("dlna service is null"));
            return;
        }
        deviceService.getUserInfo(source, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                Object text = result.get("Result");
                Logger2.e("AMAZON-ALEXA", "getUserInfo onSuccess: " + text);
                callback.onSuccess(parseLoginInfo(text == null ? "" : text.toString()));
            }

            @Override
            public void onFailure(Throwable ex) {
                callback.onFailure(-301, new Exception("Get User Info Failed.", ex));
            }
        });
    }

    public static void queryLoginStatus(DeviceItem deviceItem, String source, AlexaLoginCallback callback) {
        getLoginStatus(deviceItem, source, callback);
    }

    public static void requestLoginInfo(DeviceItem deviceItem, String source, AlexaLoginCallback callback) {
        getLoginStatus(deviceItem, source, callback);
    }

    public static void login(DeviceItem deviceItem, String source, AlexaLoginCallback callback) {
        getLoginStatus(deviceItem, source, callback);
    }

    public static void getAlexaStatus(DeviceItem deviceItem, String source, AlexaLoginCallback callback) {
        getLoginStatus(deviceItem, source, callback);
    }

    /** msg, and the tokens when the reply has them; an unreadable reply gives msg "not login". */
    static AmazonLoginInfo parseLoginInfo(String source) {
        AmazonLoginInfo info = new AmazonLoginInfo();
        try {
            JSONObject json = new JSONObject(source);
            info.msg = json.optString("msg", "not login");
            info.access_token = json.optString("access_token");
            info.refresh_token = json.optString("refresh_token");
        } catch (JSONException e) {
            info.msg = "not login";
        }
        return info;
    }

    // ---- profile (the speaker's LWA client) ----

    /**
     * The speaker's Alexa profile: onSuccess gets an AlexaProfileInfo. A reply the device rejects
     * ("unknown command", "Failed") or that is not JSON goes to onFailure.
     */
    public static void getProfileInfo(DeviceItem deviceItem, final ResponseCallback callback) {
        HttpApiBase.forItem(deviceItem).getAsync(AlexaCommands.getAlexaProfile(deviceItem), new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                String body = obj == null ? null : ((ApiResponse) obj).body;
                if (body == null || body.equals("unknown command") || body.equalsIgnoreCase("Failed")) {
                    callback.onFailure(new Exception("alexa profile: " + body));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    AlexaProfileInfo info = new AlexaProfileInfo();
                    info.name = json.optString("name");
                    info.client_id = json.optString("client_id");
                    info.client_secert = json.optString("client_secret");
                    info.url = json.optString("url", json.optString("redirect_uri"));
                    callback.onSuccess(info);
                } catch (JSONException e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public static void fetchAlexaProfile(DeviceItem deviceItem, ResponseCallback callback) {
        getProfileInfo(deviceItem, callback);
    }

    public static void requestProfile(DeviceItem deviceItem, ResponseCallback callback) {
        getProfileInfo(deviceItem, callback);
    }

    public static void requestProfileSafe(DeviceItem deviceItem, ResponseCallback callback) {
        getProfileInfo(deviceItem, callback);
    }

    // ---- tokens ----

    /** Hands the speaker the Amazon tokens. */
    public static void setAmazonAccessToken(DeviceItem deviceItem, String accessToken, String refreshToken,
                                            ResponseCallback callback) {
        HttpApiBase.forItem(deviceItem).getAsync(AlexaCommands.setAmazonTokenCommand(deviceItem, accessToken, refreshToken), callback);
    }

    /** Hands the speaker the LWA authorization code and its redirect address, for the speaker to exchange. */
    public static void setAmazonAuthCode(DeviceItem deviceItem, String code, String redirectUrl, ResponseCallback callback) {
        command(deviceItem, "setAmazonAuthCode:" + code + ":" + encode(redirectUrl), callback);
    }

    /**
     * Exchanges an LWA authorization code for tokens with the profile's client: onSuccess gets
     * requestType "access_token" with the tokens; failures give -301.
     */
    public static synchronized void getAmazonTokenByCode(AlexaProfileInfo profileInfo, String code,
                                                         final AlexaLoginCallback callback) {
        if (profileInfo == null) {
            callback.onFailure(-301, new Exception("alexa profile is null"));
            return;
        }
        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Content-Type", "application/x-www-form-urlencoded"));
        List<HttpApiBase.HttpHeader> params = new ArrayList<>();
        params.add(new HttpApiBase.HttpHeader("grant_type", "authorization_code"));
        params.add(new HttpApiBase.HttpHeader("code", code));
        params.add(new HttpApiBase.HttpHeader("client_id", profileInfo.client_id));
        params.add(new HttpApiBase.HttpHeader("client_secret", profileInfo.client_secert));
        params.add(new HttpApiBase.HttpHeader("redirect_uri", profileInfo.url));
        HttpClient2.getInstance().postFormWithHeadersCallback(amazonApiHost + "/auth/o2/token", new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(((ApiResponse) obj).body);
                    AmazonLoginInfo info = new AmazonLoginInfo();
                    info.requestType = "access_token";
                    info.access_token = json.optString("access_token");
                    info.refresh_token = json.optString("refresh_token");
                    callback.onSuccess(info);
                } catch (JSONException e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                callback.onFailure(-301, error);
            }
        }, headers, params);
    }

    /** Asks the speaker for an auth code of the account cloud at host for clientId. */
    public static void fetchAuthCode(DeviceItem deviceItem, String host, String clientId, ResponseCallback callback) {
        command(deviceItem, "getAuthCode:" + encode(clientId) + ":" + encode(host), callback);
    }

    public static void logOut(DeviceItem deviceItem, ResponseCallback callback) {
        command(deviceItem, "alexaLogOut", callback);
    }

    // ---- language, country and request sound ----

    /** The body is the language code the speaker's Alexa uses. */
    public static void getAlexaLanguage(DeviceItem deviceItem, ResponseCallback callback) {
        command(deviceItem, "getAlexaLanguage", callback);
    }

    public static void getAlexaCurrentLanguage(DeviceItem deviceItem, ResponseCallback callback) {
        getAlexaLanguage(deviceItem, callback);
    }

    public static void fetchAlexaCurrentLanguage(DeviceItem deviceItem, ResponseCallback callback) {
        getAlexaLanguage(deviceItem, callback);
    }

    /** The body is a JSON array of the language codes the speaker supports. */
    public static void getSupportedLanguages(DeviceItem deviceItem, ResponseCallback callback) {
        command(deviceItem, "getAlexaLanguageList", callback);
    }

    public static void fetchAlexaLanguages(DeviceItem deviceItem, ResponseCallback callback) {
        getSupportedLanguages(deviceItem, callback);
    }

    public static void setAlexaLanguage(DeviceItem deviceItem, String language, ResponseCallback callback) {
        command(deviceItem, "setAlexaLanguage:" + language, callback);
    }

    /** The body is the country code, or "unknown command" / "Failed". */
    public static void getAlexaCountry(DeviceItem deviceItem, ResponseCallback callback) {
        command(deviceItem, "getAlexaCountry", callback);
    }

    public static void fetchAlexaCountry(DeviceItem deviceItem, ResponseCallback callback) {
        getAlexaCountry(deviceItem, callback);
    }

    public static void setAlexaCountry(DeviceItem deviceItem, String country, ResponseCallback callback) {
        command(deviceItem, "setAlexaCountry:" + country, callback);
    }

    /** The body is 1 when the speaker plays a sound at the start of a request, else 0. */
    public static void getAlexaSound(DeviceItem deviceItem, ResponseCallback callback) {
        command(deviceItem, "getAlexaRequestSound", callback);
    }

    public static void setRequestSound(DeviceItem deviceItem, int status, ResponseCallback callback) {
        command(deviceItem, "setAlexaRequestSound:" + status, callback);
    }

    private static void command(DeviceItem deviceItem, String command, ResponseCallback callback) {
        HttpApiBase.forItem(deviceItem).getAsync(HttpApiBase.buildItemUrl(deviceItem) + command, callback);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
