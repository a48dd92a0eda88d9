package com.galsaza.view.pagesdevcenter.device_unity_test;

/**
 * Posted on the EventBus while the reboot unit test runs: the device at ip (or identity) was added (status 4) or
 * removed (status 5).
 */
public class EventRebootMessage {
    private final String ip;
    private final int status;
    private String upnp_uuid;

    public EventRebootMessage(String ip, int status) {
        this.ip = ip;
        this.status = status;
    }

    public String getIp() {
        return ip;
    }

    public int getStatus() {
        return status;
    }

    public String getUpnp_uuid() {
        return upnp_uuid;
    }

    public void setUpnp_uuid(String upnp_uuid) {
        this.upnp_uuid = upnp_uuid;
    }
}
