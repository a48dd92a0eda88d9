/*
 * Serializable title and URL pair, both empty by default, read through getters.
 */
package com.galsaza.model;

import java.io.Serializable;

public class OpenNetWorkStream implements Serializable {
    public String title = "";
    public String url = "";

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
