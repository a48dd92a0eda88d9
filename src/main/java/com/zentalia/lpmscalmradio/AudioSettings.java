package com.zentalia.lpmscalmradio;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmscalmradio.bean.ElmeTecUserInfo;
import com.zentalia.lpmscalmradio.utils.ElmeTecApi;

import java.util.ArrayList;

import app.callbacks.ListLoadCallback;
import app.http2.HttpClientBase;
import app.http2.HttpResponse;

/**
 * The Calm Radio account of each speaker (token in plain form) and the chosen stream quality, in
 * the Calm Radio preferences. The account of the speaker in use is the one of the manager's host.
 */
public abstract class AudioSettings {
    private static final String KEY_USER = "elmetec_user_info";
    private static final String KEY_QUALITY = "elmetec_quality";

    private static SharedPreferences preferences() {
        return LPMSElmeTecManager.getInstance().getPreferences();
    }

    public static ElmeTecUserInfo getUserInfo() {
        return getUserInfo(LPMSElmeTecManager.getInstance().getHostId());
    }

    public static ElmeTecUserInfo getUserInfo(String uuid) {
        if (TextUtils.isEmpty(uuid) || null == preferences()) {
            return null;
        }
        return JsonUtils.fromJson(SortPrefs.getString(preferences(), KEY_USER + uuid), ElmeTecUserInfo.class);
    }

    public static void clearUserInfo(String uuid) {
        if (!TextUtils.isEmpty(uuid) && null != preferences()) {
            SortPrefs.remove(preferences(), KEY_USER + uuid);
        }
    }

    /**
     * Checks the account with Calm Radio (POST v2/check with user name and token); a good answer
     * keeps it for its speaker and reports success.
     */
    public static void loginWithUserInfo(final ElmeTecUserInfo userInfo, final ListLoadCallback callback) {
        ElmeTecApi.getInstance().post3(ElmeTecApi.getInstance().getCheckUrl(), ElmeTecApi.getInstance().buildAuthBody(userInfo),
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        if (!(response instanceof HttpResponse) || !((HttpResponse) response).isSuccessful()) {
                            onFailure2(new Exception("check failed"));
                            return;
                        }
                        if (null != userInfo && !TextUtils.isEmpty(userInfo.getUUID()) && null != preferences()) {
                            SortPrefs.putString(preferences(), KEY_USER + userInfo.getUUID(), JsonUtils.toJson(userInfo));
                        }
                        if (null != callback) {
                            callback.onSuccess(new ArrayList());
                        }
                    }

                    @Override
                    public void onFailure2(Exception e) {
                        if (null != callback) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /** The stream quality chosen (0 lowest ... 3 highest), or -1 when none was chosen yet. */
    public static int getQuality() {
        return null == preferences() ? -1 : preferences().getInt(KEY_QUALITY, -1);
    }

    public static void setQuality(int quality) {
        if (null != preferences()) {
            SortPrefs.putInt(preferences(), KEY_QUALITY, quality);
        }
    }
}
