package com.galsaza.view.pagesmsccontent.soundtrack.bean;

import com.galsaza.model.DeviceItem;

import java.io.Serializable;

/**
 * A speaker in the background-music service's device list, and whether it is paired with the
 * user's account there.
 */
public class SoundtrackDeviceItem implements Serializable {
    private DeviceItem device;
    private boolean paired;

    public DeviceItem getDevice() {
        return device;
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    public boolean isPaired() {
        return paired;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public String getDeviceName() {
        return device == null ? "" : device.Name;
    }

    /** The name the speaker is registered under at the service. */
    public String getLabel() {
        return getDeviceName();
    }

    /** The speaker's uuid in lower case, its hardware id at the service; null without a device. */
    public String getLowerCaseUUID() {
        return device == null || device.uuid == null ? null : device.uuid.toLowerCase();
    }
}
