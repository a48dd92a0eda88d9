/*
 * Holds what one remote pairing attempt reports as plain mutable string fields; nothing is parsed
 * or checked, and any field not set reads as null.
 */
package com.galsaza.presenter.autotrack;

/** What a remote-control pairing attempt reports for tracking (TrackReporter.reportRemotePairing). */
public class RemotePairingSituationItem {
    private String uuid;
    private String firmware;
    /**
     * The MAC is stored as given; no format is enforced.
     */
    private String mac;
    /**
     * The signal strength is kept as text, not a number, so it passes on exactly as the caller
     * gave it, with no range check.
     */
    private String rssi;
    private String type;
    private String error;
    private String msg;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
