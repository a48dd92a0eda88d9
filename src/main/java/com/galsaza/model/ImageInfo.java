package com.galsaza.model;

import java.io.Serializable;

/** The images of one product colour in the device config: multiroom icon and setup images. */
public class ImageInfo implements Serializable {
    public int color;
    public MultiroomInfo multiroom_info;
    public BleInfo ble_info;

    public MultiroomInfo getMultiroom_info() {
        return multiroom_info;
    }

    public BleInfo getBle_info() {
        return ble_info;
    }

    public static class MultiroomInfo implements Serializable {
        public String icon;

        public String getIcon() {
            return icon;
        }
    }

    public static class BleInfo implements Serializable {
        public String product_image;
        public String calibration_tips;

        public String getProduct_image() {
            return product_image;
        }
    }
}
