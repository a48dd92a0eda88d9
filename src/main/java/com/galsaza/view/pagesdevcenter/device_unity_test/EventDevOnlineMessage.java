package com.galsaza.view.pagesdevcenter.device_unity_test;

/** Posted on the EventBus for the on/off-line unit test: the device came online (status 4) or went (status 5). */
public class EventDevOnlineMessage {
    private String devIP;
    private int status;
    private String uuid;

    public String getDevIP() {
        return devIP;
    }

    public int getStatus() {
        return status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDevIP(String devIP) {
        this.devIP = devIP;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
