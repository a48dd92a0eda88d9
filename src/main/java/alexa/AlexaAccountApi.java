package alexa;

import com.galsaza.model.DeviceItem;

import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Alexa sign-in on a speaker: the speaker's Alexa commands (profile, tokens, language, status) over
 * its HTTP API, and the Amazon (LWA) token exchange.
 */
public abstract class AlexaAccountApi {

    /** Asks the speaker for an auth code of the account cloud at host for clientId. */
    public static void fetchAuthCode(DeviceItem deviceItem, String host, String clientId, ResponseCallback callback) {
        String url = HttpApiBase.buildItemUrl(deviceItem) + "getAuthCode:" + encode(clientId) + ":" + encode(host);
        HttpApiBase.forItem(deviceItem).getAsync(url, callback);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
