package com.galsaza.presenter.autotrack;

/** The phone's Wi-Fi (hex SSID, BSSID, IP, gateway) around a Wi-Fi toggle during device repair, for tracking. */
public class ToggleWiFiResultAppItem {
    private String ssid;
    private String bssid;
    private String ip;
    private String gateway;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }
}
