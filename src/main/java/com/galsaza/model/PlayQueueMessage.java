package com.galsaza.model;

import java.io.Serializable;

/** A change of a device's play queue: its current list name or its current index. */
public class PlayQueueMessage implements Serializable {
    public enum PlayQueueMessageType {
        CurretPlayListName,
        CurrentIndex
    }

    private final String deviceUuid;
    private final PlayQueueMessageType type;
    private final String value;

    public PlayQueueMessage(String deviceUuid, PlayQueueMessageType type, String value) {
        this.deviceUuid = deviceUuid;
        this.type = type;
        this.value = value;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getUuid() {
        return deviceUuid;
    }

    public PlayQueueMessageType getType() {
        return type;
    }

    /** The new index, for a CurrentIndex message. */
    public String getCurrentIndex() {
        return type == PlayQueueMessageType.CurrentIndex ? value : "";
    }

    /** The new list name, for a CurretPlayListName message. */
    public String getListName() {
        return type == PlayQueueMessageType.CurretPlayListName ? value : "";
    }
}
