package com.galsaza.model.newiheartradio;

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
