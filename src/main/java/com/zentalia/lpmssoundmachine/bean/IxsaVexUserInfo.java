package com.zentalia.lpmssoundmachine.bean;

import com.zentalia.lpmdpkit.bean.LPMSBaseUserInfo;

/**
 * The SoundMachine account signed in on the speaker, with the app id and secret it signs requests with.
 */
public class IxsaVexUserInfo extends LPMSBaseUserInfo {
    private String userId;
    private String app_id;
    private String app_secret;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_secret() {
        return app_secret;
    }

    public void setApp_secret(String app_secret) {
        this.app_secret = app_secret;
    }
}
