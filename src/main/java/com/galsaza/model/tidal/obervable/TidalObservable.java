package com.galsaza.model.tidal.obervable;

import java.util.Observable;

/** The observable the Tidal pages register with. */
public class TidalObservable extends Observable {
    private static final TidalObservable INSTANCE = new TidalObservable();

    public static TidalObservable getInstance() {
        return INSTANCE;
    }
}
