package com.galsaza.model.newiheartradio;

import com.zentalia.lpmdpkit.utils.ToastUtils2;

import java.io.Serializable;

/** The radio account a speaker is signed in to, as the speaker reports it. */
public class JalsaLinUserInfo implements Serializable {
    public String msg = "";
    public String userName = "";
    public String sessionId = "";
    public String profileId = "";
    public String country = "";
    public String apiUrl = "";
    public String hostName = "";
    private String uuid;

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The speaker hands the session over encrypted with its uuid (keyed like
     * ToastUtils2.decrypt(uuid, text, context), whose key is the app's package name); this puts
     * the plain session in place and returns this. Call it once per instance.
     */
    public JalsaLinUserInfo decrypt() {
        sessionId = ToastUtils2.decrypt(uuid, sessionId, com.galsaza.AudioPro.R.class.getPackage().getName());
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** No session: the speaker is not signed in. */
    public boolean isNotLogin() {
        return sessionId == null || sessionId.length() == 0 || "not login".equals(msg);
    }
}
