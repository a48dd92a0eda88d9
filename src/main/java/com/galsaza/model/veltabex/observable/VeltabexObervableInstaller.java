package com.galsaza.model.veltabex.observable;

import java.util.Observable;

/** Passes the Veltabex notices (login, favorites, playlists, genre filters) to its pages. */
public class VeltabexObervableInstaller extends Observable {
    private static final VeltabexObervableInstaller INSTANCE = new VeltabexObervableInstaller();

    public static VeltabexObervableInstaller me() {
        return INSTANCE;
    }

    public void notifyVeltabexStatus(MessageItem item) {
        setChanged();
        notifyObservers(item);
    }
}
