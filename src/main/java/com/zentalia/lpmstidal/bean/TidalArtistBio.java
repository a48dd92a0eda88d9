/*
 * Holds an artist biography answer; only its text has a getter.
 */
package com.zentalia.lpmstidal.bean;

/**
 * Answer of artists/{id}/bio.
 */
public class TidalArtistBio {
    private String source;
    private String lastUpdated;
    private String text;

    public String getText() {
        return text;
    }
}
