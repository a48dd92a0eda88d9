package radioapi;

import android.net.Uri;
import android.text.TextUtils;

import app.http2.HttpClientBase;

/**
 * The vendor's internet radio service: the station list offered to this app, asked for with the
 * app's credentials (set through updateAccount), at the vendor's radio cloud (baseUrl).
 */
public class RadioApi extends HttpClientBase {
    private static RadioApi instance;
    /** The address of the radio service, e.g. "https://host/path". */
    public static String baseUrl = "https://radio.cloud.example/";
    private String token = "";
    private String region = "";
    private String language = "";
    private String platform = "";

    private RadioApi() {
    }

    public static synchronized RadioApi getInstance() {
        if (instance == null) {
            instance = new RadioApi();
        }
        return instance;
    }

    public void updateAccount(String token, String region, String language, String platform) {
        this.token = token == null ? "" : token;
        this.region = region == null ? "" : region;
        this.language = language == null ? "" : language;
        this.platform = platform == null ? "" : platform;
    }

    /** The station list; the reply reaches the callback as an HttpResponse. */
    public void requestPlayList(ResultCallback callback) {
        if (TextUtils.isEmpty(baseUrl)) {
            callback.onFailure2(new Exception("radio service address not set"));
            return;
        }
        String url = Uri.parse(baseUrl).buildUpon().appendPath("playlist")
                .appendQueryParameter("token", token)
                .appendQueryParameter("region", region)
                .appendQueryParameter("language", language)
                .appendQueryParameter("platform", platform)
                .build().toString();
        get(url, callback);
    }
}
