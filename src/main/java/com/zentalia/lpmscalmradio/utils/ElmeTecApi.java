/*
 * Singleton HTTP helper on HttpClientBase that builds ElmeTec service URLs and enqueues GET and
 * POST requests. URLs that need an account read the current user from AudioSettings at call time
 * and return an empty string when there is none. fetch, fetchIfChanged and post3 treat an empty
 * URL as a failure reported through the callback's onFailure2, without sending anything.
 * fetchIfChanged adds an If-None-Match header when an ETag is given, so the server can answer 304
 * Not Modified instead of resending the body.
 */
package com.zentalia.lpmscalmradio.utils;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPMSBaseUserInfo;
import com.zentalia.lpmscalmradio.AudioSettings;
import com.zentalia.lpmscalmradio.bean.ElmeTecUserInfo;

import app.http2.HttpClientBase;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ElmeTecApi extends HttpClientBase {
    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * half-built instance.
     */
    private static volatile ElmeTecApi instance;

    private ElmeTecApi() {
    }

    public static ElmeTecApi getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ElmeTecApi.class) {
                if (instance == null) {
                    instance = new ElmeTecApi();
                }
            }
        }
        return instance;
    }

    public String getChannelsUrl() {
        return "https://api.elmetec.com/v2/channels.json";
    }

    public String getMetadataUrl() {
        return "https://api.elmetec.com/v2/metadata.json";
    }

    public String getCheckUrl() {
        return "https://api.elmetec.com/v2/check";
    }

    public String getLastChannelsUrl() {
        // The empty default is what callers get with no logged-in user; passing it to fetch yields
        // the "url is null" failure.
        String url = "";
        LPMSBaseUserInfo userInfo = AudioSettings.getUserInfo();
        if (userInfo != null) {
            url = "https://api.elmetec.com/v2/last_channels?username=" + userInfo.getUserName() + "&token=" + userInfo.getAccessToken();
        }
        return url;
    }

    /**
     * With no user info both form parts are still sent, as empty strings, rather than left out.
     */
    public RequestBody buildAuthBody(ElmeTecUserInfo userInfo) {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", userInfo != null ? userInfo.getUserName() : "")
                .addFormDataPart("token", userInfo != null ? userInfo.getAccessToken() : "")
                .build();
    }

    public String getBackgroundVideosUrl() {
        return "https://api.elmetec.com/v1/videos/background-videos-master-march-2020.json";
    }

    public String getFavoritesListUrl() {
        String url = "";
        LPMSBaseUserInfo userInfo = AudioSettings.getUserInfo();
        if (userInfo != null) {
            url = "https://elmetec.com/player/favorites.php?login=auth1&token=" + userInfo.getAccessToken() + "&action=list";
        }
        return url;
    }

    public String getAddFavoriteUrl(String channelId) {
        String url = "";
        LPMSBaseUserInfo userInfo = AudioSettings.getUserInfo();
        if (userInfo != null) {
            url = "https://elmetec.com/player/favorites.php?login=auth1&token=" + userInfo.getAccessToken() + "&action=add&id=" + channelId;
        }
        return url;
    }

    public String getRemoveFavoriteUrl(String channelId) {
        String url = "";
        LPMSBaseUserInfo userInfo = AudioSettings.getUserInfo();
        if (userInfo != null) {
            url = "https://elmetec.com/player/favorites.php?login=auth1&token=" + userInfo.getAccessToken() + "&action=remove&id=" + channelId;
        }
        return url;
    }

    public void fetch(String url, ResultCallback callback) {
        // An empty ETag makes fetchIfChanged send a plain GET.
        fetchIfChanged(url, "", callback);
    }

    public void fetchIfChanged(String url, String eTag, ResultCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure2(new Exception("url is null"));
            }
            return;
        }
        // Without an ETag there is nothing to compare, so the request goes out unconditionally.
        if (TextUtils.isEmpty(eTag)) {
            enqueueGet(url, callback);
        } else {
            List<HttpHeader> headers = new ArrayList<>();
            headers.add(new HttpHeader("If-None-Match", eTag));
            enqueueGetWithHeaders(headers, url, callback);
        }

    }

    /**
     * Same empty-URL rule as fetchIfChanged; otherwise the body is posted and the response goes to
     * the callback through the base class's enqueue.
     */
    public void post3(String url, RequestBody requestBody, ResultCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure2(new Exception("url is null"));
            }
            return;
        }
        Request request = buildPostRequest(url, requestBody);
        enqueue(request, callback);
    }

    private Request buildPostRequest(String url, RequestBody requestBody) {
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }
}
