package com.galsaza.model;

import java.io.Serializable;

/** A play-mode (input source) entry of the source menu: its title and key type. */
public class MenuSlidePLMItem implements Serializable {
    public String title = "";
    public String type = "";

    public MenuSlidePLMItem(String title, String type) {
        this.title = title;
        this.type = type;
    }
}
