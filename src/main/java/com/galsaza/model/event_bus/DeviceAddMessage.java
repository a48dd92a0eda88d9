package com.galsaza.model.event_bus;

/** An EventBus notice that a device was added (10 s after it came online). */
public class DeviceAddMessage {
    private final String uuid;

    public DeviceAddMessage(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
