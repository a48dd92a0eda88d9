/*
 * Pairs a kind of device-list event with an optional payload object, both fixed at construction.
 */
package com.galsaza.model.rightfrag_obervable;

/** A notice of RightFragObservable: what happened to the device list, and the object concerned. */
public class MessageMenuRightFragObject {
    /**
     * The kinds of event; each one carries a readable label in value.
     */
    public enum RightFragType {
        CHANGED("Changed"),
        REFRESH("Refresh"),
        TIMEOUT("Timeout"),
        DEVICE("Device"),
        DEVICE_ADDED("Device Added"),
        DEVICE_REMOVED("Device Removed"),
        DEVICE_UPDATED("Device Updated"),
        GROUP_CHANGED("Group Changed"),
        UPDATE_FIRMWARE("Update Firmware");

        public final String value;

        RightFragType(String value) {
            this.value = value;
        }
    }

    private final RightFragType type;
    /**
     * As RightFragObservable builds it, this is null, a DeviceItem or a device uuid string.
     */
    private final Object message;

    public MessageMenuRightFragObject(RightFragType type, Object message) {
        this.type = type;
        this.message = message;
    }

    public RightFragType getType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }
}
