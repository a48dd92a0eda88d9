package com.galsaza.model;

import java.io.Serializable;
import java.util.List;

/** One row of the source menu: a header, a separator or a source (icon, title, key type). */
public class MenuSlideItem implements Serializable {
    /** The kind of row; the menu adapters use one view type per constant. */
    public enum EnumSlideGroup {
        TYPE_CONTENT_GROUP,
        TYPE_SEPERATOR_GROUP,
        TYPE_PLM_SWITCHMODE_GROUP,
        TYPE_PLM_CONTAINER,
        TYPE_BOX_TOP,
        TYPE_BOX_TOP_TITLE,
        TYPE_BOX_TOP_TITLE_NEW,
        TYPE_BOX_MANAGE_TOP_TITLE,
        TYPE_BOX_BOTTOM,
        TYPE_BOX_AUDIO_OUTPUT,
        TYPE_BOTTOM_SPILT,
        TYPE_SEARCH_ITEM,
        TYPE_NEW_LIBRARY,
        TYPE_NEW_PRESET_TOP_TITLE
    }

    public String title = "";
    public String type = "";
    public int iconID = 0;
    public int Key = 0;
    public EnumSlideGroup slideGroup = EnumSlideGroup.TYPE_CONTENT_GROUP;
    public List devicesources;
    public int counts = 0;

    public MenuSlideItem() {
    }

    /** A title row. */
    public MenuSlideItem(String title) {
        this.title = title;
    }

    public MenuSlideItem(int iconID, String title, String type) {
        this.iconID = iconID;
        this.title = title;
        this.type = type;
    }

    public void setSlideGroup(EnumSlideGroup slideGroup) {
        this.slideGroup = slideGroup;
    }

    public void setDevicesources(List devicesources) {
        this.devicesources = devicesources;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }
}
