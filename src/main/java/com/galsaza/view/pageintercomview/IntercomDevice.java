package com.galsaza.view.pageintercomview;

/**
 * A speaker an intercom message goes to: its address, name and uuid, whether the user picked it,
 * and the status it last reported ("FREE", "BUSY", "NOMEMORY"; empty before it answered).
 */
public class IntercomDevice {
    public String ip;
    public String name = "";
    public String uuid = "";
    public boolean selected;
    public String status = "";

    public IntercomDevice(String ip) {
        this.ip = ip;
    }
}
