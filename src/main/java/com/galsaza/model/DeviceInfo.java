package com.galsaza.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String name = "";

    public String getName() {
        return name;
    }
}
