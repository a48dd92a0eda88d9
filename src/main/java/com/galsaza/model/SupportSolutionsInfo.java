/*
 * Serializable title and URL of one support article, each empty by default. Both can be read and
 * written through getters and setters or through the public fields.
 */
package com.galsaza.model;

import java.io.Serializable;

public class SupportSolutionsInfo implements Serializable {
    public String title = "";
    /** The article's address on the support site. */
    public String url = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
