/*
 * Serializable model of one My Music bar. The constructor sets its type, name and icons, and the
 * count, validity and album list are set afterwards through setters.
 */
package com.galsaza.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A bar of the My Music page (phone, USB, TF card, playlists...): name, icon and item count. */
public class MyMusicBarItem implements Serializable {
    public MyMusicBarType musicBarType;
    public String barName = "";
    public int barIconId = 0;
    public String barIconName = "";
    public int barCapacity = 0;
    /**
     * Starts false, so a bar stays invalid until setValid(true) is called.
     */
    public boolean valid = false;
    /**
     * A raw List that starts empty; setAlbumInfos replaces the reference without copying, so later
     * changes to the passed list show here.
     */
    public List albumInfos = new ArrayList();

    public MyMusicBarItem(MyMusicBarType musicBarType, String barName, int barIconId, String barIconName) {
        this.musicBarType = musicBarType;
        this.barName = barName;
        this.barIconId = barIconId;
        this.barIconName = barIconName;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setBarCapacity(int barCapacity) {
        this.barCapacity = barCapacity;
    }

    public void setAlbumInfos(List albumInfos) {
        this.albumInfos = albumInfos;
    }
}
