/*
 * Single shared HTTP client that builds URLs for one remote API and sends GET requests through the
 * inherited enqueueGet. Signed URLs combine the account token with an app id and secret, each read
 * from the stored user info when present and from a string resource otherwise.
 */
package security.sign;

import android.net.Uri;
import android.text.TextUtils;

import app.http2.HttpClientBase;

import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmssoundmachine.LPMSIxsaVexManager;
import com.zentalia.lpmssoundmachine.IxsaVexAccountStore;
import com.zentalia.lpmssoundmachine.IxsaVexStringIds;
import com.zentalia.lpmssoundmachine.bean.IxsaVexPlayItem;
import com.zentalia.lpmssoundmachine.bean.IxsaVexUserInfo;

public class IxsaVexApi extends HttpClientBase {

    private IxsaVexApi() {

    }

    /**
     * Falls back to the string resource when there is no stored user info or its id is null or
     * empty, as TextUtils.isEmpty treats both alike.
     */
    private String appId() {
        IxsaVexUserInfo machineUserInfo = IxsaVexAccountStore.getUserInfo();
        String appId = "";
        if (machineUserInfo != null) {
            appId = machineUserInfo.getApp_id();
        }
        if (TextUtils.isEmpty(appId)) {
            appId = LPMSIxsaVexManager.getInstance().getContext().getString(IxsaVexStringIds.FIRST_STRING_RES);
        }
        return appId;
    }


    /**
     * Same fallback as appId, for the secret used as the HMAC key.
     */
    private String appSecret() {
        IxsaVexUserInfo machineUserInfo = IxsaVexAccountStore.getUserInfo();
        String appSecret = "";
        if (machineUserInfo != null) {
            appSecret = machineUserInfo.getApp_secret();
        }
        if (TextUtils.isEmpty(appSecret)) {
            appSecret = LPMSIxsaVexManager.getInstance().getContext().getString(IxsaVexStringIds.SECOND_STRING_RES);
        }
        return appSecret;
    }

    private static volatile IxsaVexApi instance;

    /**
     * The volatile field makes the built instance visible to other threads, and the second check
     * inside the lock stops two threads from both creating one.
     */
    public static IxsaVexApi getInstance() {
        if (instance == null) {
            synchronized (IxsaVexApi.class) {
                if (instance == null) {
                    instance = new IxsaVexApi();
                }
            }
        }
        return instance;
    }

    public void requestUrl(String url, ResultCallback callback) {
        // The query carries the access token and signature, so it stays out of the log
        int queryStart = url == null ? -1 : url.indexOf('?');
        LogUtils.log("LPMSIxsaVex", "url = " + (queryStart < 0 ? url : url.substring(0, queryStart)));
        this.enqueueGet(url, callback);
    }

    public String getPlayUrl(IxsaVexPlayItem item) {
        if (item == null) {
            return "https://api.sound-machine.com";
        } else {
            // isHideMore selects the mix path, otherwise the playlist path; both end with the
            // track id.
            if (item.isHideMore()) {
                return "https://api.sound-machine.com" + "/queue/fill/mix/" + item.getTrackId();
            } else {
                return "https://api.sound-machine.com" + "/queue/fill/playlist/" + item.getTrackId();
            }
        }
    }

    public String getFullUrl(String method) {
        return "https://api.sound-machine.com" + method;
    }

    public String getSignedUrl(String method) {
        String token = LPMSIxsaVexManager.getInstance().getAccount().getToken();
        // Joins GET, the method path, a literal 0, the app id and the token with no separators;
        // the hex HMAC of that text under the app secret becomes the signature.
        String sign = "GET" + method + "0" + appId() + token;
        try {
            sign = HmacSigner.hmacSha1Hex(sign, appSecret());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Token and signature are percent-encoded; the app id is appended unencoded.
        return getFullUrl(method) + "?access_token=" + Uri.encode(token) + "&app_id=" + appId() + "&signature=" + Uri.encode(sign);
    }

}
