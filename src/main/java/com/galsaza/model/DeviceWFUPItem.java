package com.galsaza.model;

/** A device just set up on Wi-Fi, and how it was found (setupMode, e.g. "upnp"). */
public class DeviceWFUPItem extends DeviceItem {
    public String setupMode;

    public DeviceWFUPItem(String setupMode, DeviceItem device) {
        this.setupMode = setupMode;
        if (device == null) return;
        uuid = device.uuid;
        IP = device.IP;
        Name = device.Name;
        ssidName = device.ssidName;
        project = device.project;
        Version = device.Version;
        serialNum = device.serialNum;
        pendSlave = device.pendSlave;
        Router = device.Router;
        RouterAlias = device.RouterAlias;
        devStatus = device.devStatus;
        devInfoExt = device.devInfoExt;
    }
}
