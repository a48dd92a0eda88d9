package com.zentalia.lpmstidal.bean;

import com.zentalia.lpmdpkit.bean.LPMSBaseUserInfo;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmstidal.LPMSTidalManager;

/**
 * The TIDAL account signed in on the speaker: the base tokens plus its user id and country, and
 * the sign-in client the speaker uses (client id, redirect address, server).
 */
public class TidalUserInfo extends LPMSBaseUserInfo {
    private Long userId;
    private String countryCode;
    private String sessionId;
    private String clientId;
    private String redirectUri;
    private String serverUrl;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getCountry() {
        return countryCode;
    }

    public void setCountry(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * The speaker hands the tokens over encrypted with its uuid; this replaces them with the plain
     * ones and returns this. Call it once per instance.
     */
    public TidalUserInfo decrypt() {
        setAccessToken(ToastUtils2.decrypt(getUUID(), getAccessToken(), LPMSTidalManager.getInstance().getContext()));
        setRefreshToken(ToastUtils2.decrypt(getUUID(), getRefreshToken(), LPMSTidalManager.getInstance().getContext()));
        return this;
    }
}
