/*
 * Holds the TuneIn account's username, tokens, secret, expiry and partner id, and exposes them
 * through the base user-info accessors. decrypt rewrites the token, refresh token and secret in
 * place using the device UUID and the manager's crypt key. It returns the same object, so it can
 * be chained after loading.
 */
package com.zentalia.linkplaytuneinsdk.bean;

import android.text.TextUtils;

import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.zentalia.lpmdpkit.bean.LPMSBaseUserInfo;
import com.zentalia.lpmdpkit.utils.ToastUtils2;

public class TuneInUserInfo extends LPMSBaseUserInfo {
    private String username;
    private String token;
    private String refresh_token;
    private String secret;
    private long expires_in;
    private String partnerId;

    /**
     * With an empty UUID it builds a new value from the current time on each call, so two calls
     * can return different serials. Otherwise it returns the UUID.
     */
    public String getSerial() {
        if (TextUtils.isEmpty(getUUID())) {
            return "device" + System.currentTimeMillis() + "TuneIn";
        } else {
            return getUUID();
        }
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public void setUserName(String username) {
        this.username = username;
    }

    @Override
    public String getUserName() {
        return username;
    }

    @Override
    public String getAccessToken() {
        return token;
    }

    @Override
    public void setAccessToken(String token) {
        this.token = token;
    }

    @Override
    public String getRefreshToken() {
        return refresh_token;
    }

    @Override
    public void setRefreshToken(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    @Override
    public long getExpires() {
        return expires_in;
    }

    @Override
    public void setExpires(long expires_in) {
        this.expires_in = expires_in;
    }

    /**
     * Each call passes the current field values to ToastUtils2.decrypt and stores the results.
     * Calling it again therefore feeds the already converted values through decrypt a second time.
     */
    public TuneInUserInfo decrypt() {
        token = ToastUtils2.decrypt(getUUID(), token, LPMSTuneInManager.getInstance().getCryptKey());
        refresh_token = ToastUtils2.decrypt(getUUID(), refresh_token, LPMSTuneInManager.getInstance().getCryptKey());
        secret = ToastUtils2.decrypt(getUUID(), secret, LPMSTuneInManager.getInstance().getCryptKey());
        return this;
    }
}
