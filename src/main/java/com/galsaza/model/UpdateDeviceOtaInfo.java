package com.galsaza.model;

import java.io.Serializable;
import java.util.List;

/** The firmware images a speaker reports (getMvRemoteUpdateDeviceOtaInfo). */
public class UpdateDeviceOtaInfo implements Serializable {
    public List<ImgInfo> imgList;

    public static class ImgInfo implements Serializable {
        public String imgName;
        public String imgVersion;
    }
}
