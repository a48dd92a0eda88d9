package com.zentalia.lpmdpkit.bean;

import android.content.Context;

import com.zentalia.lpmdpkit.utils.ToastUtils2;

/**
 * What a speaker needs to sign in to a music service itself: the service (source) and either a
 * user name and password or an authorization code (with its PKCE verifier).
 */
public class LPDeviceLoginData {
    private String source;
    private String username;
    private String password;
    private String authCode;
    private String codeVerifier;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public void setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }

    /**
     * Turns the stored credentials back to clear text with the device's uuid (ToastUtils2.decrypt);
     * a value that is not encrypted stays as it is. Returns this data.
     */
    public LPDeviceLoginData decrypt(String uuid, Context context) {
        password = clear(uuid, password, context);
        authCode = clear(uuid, authCode, context);
        codeVerifier = clear(uuid, codeVerifier, context);
        return this;
    }

    private static String clear(String uuid, String value, Context context) {
        if (value == null || value.isEmpty()) return value;
        String clear = ToastUtils2.decrypt(uuid, value, context);
        return clear != null ? clear : value;
    }
}
