package com.galsaza.model;

/** An app-wide event posted on the EventBus: the Bluetooth state or the location permission changed. */
public class EventMessageItem {
    public enum MessageType {
        BlueTooth_Type,
        Permission_Location_Type
    }

    private MessageType type;
    private Object message;

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }
}
