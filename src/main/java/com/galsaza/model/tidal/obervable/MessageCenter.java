package com.galsaza.model.tidal.obervable;

import java.util.Observable;

/** Passes the music services' login notices (MessageItem) to the pages that observe it. */
public class MessageCenter extends Observable {
    private static final MessageCenter INSTANCE = new MessageCenter();

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    public void post(MessageItem item) {
        setChanged();
        notifyObservers(item);
    }
}
