package com.galsaza.model;

/** A row of an item-list dialog: its kind (type) and its text (content). */
public class MenuItemData {
    private int type;
    private String content = "";

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
