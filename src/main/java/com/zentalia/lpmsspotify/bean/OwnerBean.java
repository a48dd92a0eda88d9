package com.zentalia.lpmsspotify.bean;

/**
 * The owner of a Spotify play list.
 */
public class OwnerBean {
    private String id;
    private String display_name;
    private String uri;

    public String getId() {
        return id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getUri() {
        return uri;
    }
}
