package com.galsaza.model;

import java.io.Serializable;

/** The images of one product colour in the device config: multiroom icon, setup and remote images. */
public class ImageInfo implements Serializable {
    public int color;
    public MultiroomInfo multiroom_info;
    public BleInfo ble_info;
    public RemoteInfo remote_info;
    public ChromecastInfo chromecast_info;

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
        public String calibration_desc;

        public String getProduct_image() {
            return product_image;
        }
    }

    /** The remote-control pairing images: the connecting animation frames and the success image. */
    public static class RemoteInfo implements Serializable {
        public java.util.List<String> connecting_images;
        public String connect_success;
    }

    /** The Chromecast setup images: the "built-in cast is ready" picture. */
    public static class ChromecastInfo implements Serializable {
        public String built_in_cast_to_ready;
    }
}
