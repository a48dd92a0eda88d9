package com.galsaza.model.playviewmore;

import java.util.Observable;

/** The observable the play views register with for the "more" actions. */
public class PlayViewMoreObservable extends Observable {
    private static final PlayViewMoreObservable INSTANCE = new PlayViewMoreObservable();

    public static PlayViewMoreObservable getInstance() {
        return INSTANCE;
    }
}
