package com.galsaza.model.veltabex;

import com.blankj.utilcode.util.Utils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;

import java.io.Serializable;

public class VeltabexUserInfo implements Serializable {
    public String userName = "";
    public String userId = "";
    public boolean hiresPurchasesStreaming = false;
    /** The speaker the account belongs to, its token and the sign-in client it uses. */
    public String uuid = "";
    public String accessToken = "";
    public String clientId = "";
    public String redirectUrl = "";

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isHiresPurchasesStreaming() {
        return hiresPurchasesStreaming;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    /** The speaker hands the token over encrypted with its uuid; this puts the plain one in its place. */
    public VeltabexUserInfo decrypt() {
        accessToken = ToastUtils2.decrypt(uuid, accessToken, Utils.getApp());
        return this;
    }
}
