package com.galsaza.model.playviewmore;

import java.util.Observable;

/** The observable the play views register with for the "more" actions. */
public class PlayMoreObservable extends Observable {
    private static final PlayMoreObservable INSTANCE = new PlayMoreObservable();

    public static PlayMoreObservable getInstance() {
        return INSTANCE;
    }
}
