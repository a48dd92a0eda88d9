package com.galsaza.model;

/** An EventBus notice that device data changed: what kind (type) and for which device (uuid, "" for all). */
public class DeviceUpdateEventMsgItem {
    public enum EventType {
        PersistentGroup
    }

    private EventType type;
    private String uuid = "";

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
