/*
 * An entry with a type, a title, an initially empty list of child items and three flags (expanded,
 * expandable, visible) that all start false.
 */
package com.galsaza.model.local_music;

import java.util.ArrayList;
import java.util.List;
import java.io.Serializable;

public class LocalMusicItem implements Serializable {
    public int type = 0;
    public String title = "";
    public List<Object> subItems = new ArrayList<>();
    public boolean expanded = false;
    public boolean expandable = false;
    public boolean visible = false;
}
