package com.zentalia.lpmscalmradio.bean;

import com.zentalia.lpmdpkit.bean.LPMSBaseUserInfo;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmscalmradio.LPMSElmeTecManager;

/**
 * The Calm Radio account the speaker reports; msg is "not login" when none is signed in.
 */
public class ElmeTecUserInfo extends LPMSBaseUserInfo {
    private String msg;
    private String userId;

    public String getUserId() {
        return userId;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The speaker hands the token over encrypted with its uuid; this replaces it with the plain one
     * and returns this. Call it once per instance.
     */
    public ElmeTecUserInfo decrypt() {
        setAccessToken(ToastUtils2.decrypt(getUUID(), getAccessToken(), LPMSElmeTecManager.getInstance().getContext()));
        return this;
    }
}
