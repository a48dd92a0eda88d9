package com.galsaza.model;

import java.io.Serializable;

public class DataFragInfo implements Serializable {
    public String Companion = "";
    public DeviceItem deviceItem = null;
    public int type = 0;

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    public void setType(int type) {
        this.type = type;
    }
}
