package com.zentalia.lpmsplex.bean;

import com.zentalia.lpmdpkit.bean.LPMSBaseUserInfo;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmsplex.LPMSPlexManager;

/**
 * The Plex account the speaker reports (msg "not login" when none).
 */
public class PlexUserInfo extends LPMSBaseUserInfo {
    private String userId;
    private String showName;
    private String msg;

    public String getUserId() {
        return userId;
    }

    public String getShowName() {
        return showName;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The speaker hands the token over encrypted with its uuid; this replaces it with the plain one
     * and returns this. Call it once per instance.
     */
    public PlexUserInfo decrypt() {
        setAccessToken(ToastUtils2.decrypt(getUUID(), getAccessToken(), LPMSPlexManager.INSTANCE.getContext()));
        return this;
    }
}
