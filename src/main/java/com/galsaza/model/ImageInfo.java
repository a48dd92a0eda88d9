package com.galsaza.model;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    public String multiroom_info = "";
    public String ble_info = "";

    public String getMultiroom_info() {
        return multiroom_info;
    }

    public String getBle_info() {
        return ble_info;
    }
}
