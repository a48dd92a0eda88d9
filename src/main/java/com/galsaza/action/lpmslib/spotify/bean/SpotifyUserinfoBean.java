package com.galsaza.action.lpmslib.spotify.bean;

/** The Spotify user the device reports as logged in. */
public class SpotifyUserinfoBean {
    private String userid;

    public String getUserid() {
        return userid;
    }
}
