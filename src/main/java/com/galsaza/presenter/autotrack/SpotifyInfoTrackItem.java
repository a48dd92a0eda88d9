package com.galsaza.presenter.autotrack;

/** A Spotify Connect service found on the network (mDNS), and the connect result, for tracking. */
public class SpotifyInfoTrackItem {
    private String uuid;
    private String ip;
    private int port;
    private int result;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
