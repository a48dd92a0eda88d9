/*
 * Process-wide observable bus: getInstance lazily creates one shared instance, and dispatchMessage
 * marks it changed before notifying, so every registered observer receives the Message.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import android.os.Message;

import java.util.Observable;

public class RadioNetMessenger extends Observable {
    private static RadioNetMessenger instance;

    public static RadioNetMessenger getInstance() {
        if (instance == null) {
            instance = new RadioNetMessenger();
        }
        return instance;
    }

    public void dispatchMessage(Message msg) {
        setChanged();
        notifyObservers(msg);
    }
}
