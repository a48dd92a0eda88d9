package com.galsaza.view.pagesmsccontent.remote;

/** EventBus event: the remote pages closed, so the device's remote connection status should be read again. */
public class RemoteControlEventItem {
    private String uuid = "";
    private String msg = "";

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
