package com.zentalia.lpmsspotify.bean;

/**
 * Cursor paging of a Spotify list (followed artists, recently played).
 */
public class CursorsBean {
    private String after;
    private String before;

    public String getAfter() {
        return after;
    }

    public String getBefore() {
        return before;
    }
}
