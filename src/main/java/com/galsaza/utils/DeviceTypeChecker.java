package com.galsaza.utils;

import android.text.TextUtils;

import com.galsaza.model.DeviceItem;

/** Setup flow state: whether the "wrong device type" dialog is showing, so it opens only once. */
public abstract class DeviceTypeChecker {
    public static boolean dialogShown;

    /** A speaker of the newer multiroom platform reports its wmrm_version in its status. */
    public static boolean hasWmrmVersion(DeviceItem device) {
        return device != null && device.devStatus != null && !TextUtils.isEmpty(device.devStatus.wmrm_version);
    }
}
