package com.galsaza.model;

/** What the app knows of one device's link: its IP, and the running, connected, online and flag states. */
public class DeviceState {
    private String ip = "";
    private boolean running = false;
    private boolean connected = false;
    private boolean online = true;
    private boolean flag = false;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
