package com.zentalia.lpmssoundcloud.bean;

import com.zentalia.lpmdpkit.bean.LPMSBaseUserInfo;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager;

/**
 * The SoundCloud account signed in on the speaker, and the sign-in client it uses.
 */
public class SoundCloudUserInfo extends LPMSBaseUserInfo {
    private String userId;
    private String showName;
    private String clientId;
    private String codeVerifier;
    private String redirectUrl;

    public String getUserId() {
        return userId;
    }

    public String getShowName() {
        return showName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * The speaker hands the tokens over encrypted with its uuid; this replaces them with the plain
     * ones and returns this. Call it once per instance.
     */
    public SoundCloudUserInfo decrypt() {
        setAccessToken(ToastUtils2.decrypt(getUUID(), getAccessToken(), LPMSSoundCloudManager.INSTANCE.getAppContext()));
        setRefreshToken(ToastUtils2.decrypt(getUUID(), getRefreshToken(), LPMSSoundCloudManager.INSTANCE.getAppContext()));
        return this;
    }
}
