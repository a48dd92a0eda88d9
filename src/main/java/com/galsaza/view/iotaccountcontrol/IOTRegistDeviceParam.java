package com.galsaza.view.iotaccountcontrol;

import android.content.Context;

import com.galsaza.model.DeviceItem;

/**
 * What IotDeviceRegistrar needs to register or update a speaker with the IoT account: the speaker,
 * the screen that asked (for dialogs and the sign-in page), whether to show a loading dialog, the
 * name before a rename, and whether the device info comes from the speaker's UPnP action
 * (ActionArgumentValue values) or from the cloud (plain strings).
 */
public class IOTRegistDeviceParam {
    public DeviceItem deviceItem;
    public Context cxt;
    public boolean bShowDlg;
    public boolean bUpnpGetPDA = true;
    public String oldDeviceName;
}
