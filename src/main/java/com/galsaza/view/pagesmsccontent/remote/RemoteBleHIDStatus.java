package com.galsaza.view.pagesmsccontent.remote;

/**
 * The device's report on its Bluetooth remote (getBleHIDStatus, JSON): connection status ("connected", ...), the
 * remote's name, MAC, signal, battery level and firmware version, and an error text. uuid names the device it is for
 * when the report travels as an EventBus event.
 */
public class RemoteBleHIDStatus {
    private String status = "";
    private String name = "";
    private String mac = "";
    private String rssi = "";
    private String battery = "";
    private String ver = "";
    private String error = "";
    private String uuid = "";

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public String getRssi() {
        return rssi;
    }

    public String getBattery() {
        return battery;
    }

    public String getVer() {
        return ver;
    }

    public String getError() {
        return error;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "{status=" + status + ", name=" + name + ", mac=" + mac + ", battery=" + battery + ", ver=" + ver + "}";
    }
}
