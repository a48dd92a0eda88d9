package com.galsaza.model;

import java.io.Serializable;

/** A play-mode (input source) entry of the source menu: its title and key type. */
public class MenuSlidePLMItem implements Serializable {
    public String title = "";
    public String type = "";
    /** The device's own name of the input, where its input list gives one. */
    public String realSource = "";

    public MenuSlidePLMItem(String title, String type) {
        this.title = title;
        this.type = type;
    }

    public MenuSlidePLMItem(String title, String type, String realSource) {
        this(title, type);
        this.realSource = realSource;
    }
}
