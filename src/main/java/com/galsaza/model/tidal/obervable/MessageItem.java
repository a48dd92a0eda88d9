package com.galsaza.model.tidal.obervable;

/** A notice to the observers of this source: what happened (type) and its data (message). */
public class MessageItem {
    private final MessageType type;
    private Object message;

    public MessageItem(MessageType type) {
        this.type = type;
    }

    public MessageType getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public <T> T getMessage() {
        return (T) message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }
}
