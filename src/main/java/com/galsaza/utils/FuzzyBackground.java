package com.galsaza.utils;

import java.util.Observable;

/**
 * The blurred play-page background shared by the content pages: they observe it to follow changes
 * of it (java.util.Observable, one instance).
 */
public class FuzzyBackground extends Observable {
    private static final FuzzyBackground instance = new FuzzyBackground();

    public static FuzzyBackground getInstance() {
        return instance;
    }
}
