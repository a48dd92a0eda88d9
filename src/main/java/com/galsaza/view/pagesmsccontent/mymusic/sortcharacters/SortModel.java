package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import java.io.Serializable;

/**
 * An entry of an alphabetically indexed list: the name it is sorted by and its index letter
 * (A to Z, or "#").
 */
public class SortModel implements Serializable {
    public String name = "";
    protected String sortLatters = "";

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLatters() {
        return sortLatters;
    }

    public void setSortLatters(String sortLatters) {
        this.sortLatters = sortLatters;
    }
}
