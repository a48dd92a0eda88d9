/*
 * Holds favourite ids per kind as five lists with getters only. A list that is never set stays
 * null, so each one needs a check before use.
 */
package com.zentalia.lpmstidal.bean;

import java.util.List;

/**
 * Answer of users/{id}/favorites/ids: the ids the user marked, by kind.
 */
public class TidalFavoritesIds {
    private List<String> TRACK;
    private List<String> ALBUM;
    private List<String> ARTIST;
    private List<String> PLAYLIST;
    private List<String> VIDEO;

    public List<String> getTRACK() {
        return TRACK;
    }

    public List<String> getALBUM() {
        return ALBUM;
    }

    public List<String> getARTIST() {
        return ARTIST;
    }

    public List<String> getPLAYLIST() {
        return PLAYLIST;
    }

    public List<String> getVIDEO() {
        return VIDEO;
    }
}
