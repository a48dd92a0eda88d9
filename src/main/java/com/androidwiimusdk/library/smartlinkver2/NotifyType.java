package com.androidwiimusdk.library.smartlinkver2;

/**
 * What a device reported during network set-up; DEVICE_ON_LINE: the device answered on the network.
 */
public enum NotifyType {
    DEVICE_ON_LINE
}
