package com.galsaza.model.playviewmore;

/** A notice of PlayViewMoreManager: an action (type) and its data (message). */
public class MessageMoreObject {
    private final String type;
    private final Object message;

    public MessageMoreObject(String type, Object message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }
}
