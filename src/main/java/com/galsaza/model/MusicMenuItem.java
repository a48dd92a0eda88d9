package com.galsaza.model;

import java.io.Serializable;

/** A row of the local music menu: a folder name, its icon and its song count. */
public class MusicMenuItem implements Serializable {
    public String name = "";
    public String title = "";
    public int iconResId = 0;
    public int iconRes = 0;
    public int count = 0;
    public int songCount = 0;

    public MusicMenuItem(String name, int iconResId) {
        this.name = name;
        this.title = name;
        this.iconResId = iconResId;
        this.iconRes = iconResId;
    }

    public void setCount(int count) {
        this.count = count;
        this.songCount = count;
    }
}
