package com.zentalia.lpmsspotify.bean;

/**
 * An entry of a Spotify "images"/"icons" list.
 */
public class ImageBean {
    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }
}
