package com.lp.ble.manager;

/**
 * A Wi-Fi network as a speaker reports it over Bluetooth during set-up: its name (and the name to
 * show), signal strength (rssi 0-100, and the raw signal value), authentication and encryption
 * ("NONE" for an open network).
 */
public class ApItem {
    private String ssid;
    private String displaySSID;
    private int rssi;
    private int signal;
    private String auth;
    private String encry;
    private int channel;
    private String identity;
    private String bssid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getDisplaySSID() {
        return displaySSID;
    }

    public void setDisplaySSID(String displaySSID) {
        this.displaySSID = displaySSID;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getEncry() {
        return encry;
    }

    public void setEncry(String encry) {
        this.encry = encry;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /** The user name of an enterprise network, typed with the network; null for other networks. */
    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /** The access point's MAC address as the speaker reports it. */
    public String getBssid() {
        return bssid;
    }
}
