package com.galsaza.model.menuslide;

/** A notice of MenuSlideModel to its observers: what changed (type) and the new data (message). */
public class MessageMenuObject {
    private final MessageMenuType type;
    private Object message;
    private boolean extras;

    public MessageMenuObject(MessageMenuType type) {
        this.type = type;
    }

    public MessageMenuType getType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public boolean getBooleanExtras() {
        return extras;
    }

    public void setExtras(boolean extras) {
        this.extras = extras;
    }
}
