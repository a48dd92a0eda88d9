package com.lp.ble.manager;

/**
 * The network a speaker is told to join over BLE: ssid, password, auth and encry (empty: taken from
 * the speaker's scan), bOtherNetwork (a network the speaker did not list), and the session's id,
 * identity and app IP.
 */
public class ConnectBLEInfo {

    public String appIP;
    public String ssid;
    public String password;
    public String auth;
    public String encry;
    public boolean bOtherNetwork;
    public String identity;
    public String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public String getIdentity() {
        return identity;
    }

    public String getAppIP() {
        return appIP;
    }
}
