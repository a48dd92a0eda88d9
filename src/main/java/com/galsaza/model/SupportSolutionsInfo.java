package com.galsaza.model;

import java.io.Serializable;

public class SupportSolutionsInfo implements Serializable {
    public String title = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
