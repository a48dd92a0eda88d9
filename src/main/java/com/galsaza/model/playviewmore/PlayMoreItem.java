/*
 * A row is built by setting its fields one at a time through the setters and read back through the
 * getters. The two enums give the value sets for the type and group fields.
 */
package com.galsaza.model.playviewmore;

import java.io.Serializable;

/** A row of the play view's "more" menu: what it does (type), its row style (group), text and icon. */
public class PlayMoreItem implements Serializable {
    public enum EnumType {
        TYPE_FAV, TYPE_FAV_REMOVE, TYPE_MYMUSIC, TYPE_MYMUSIC_REMOVE, TYPE_ADD_COLLECTION, TYPE_PLAYLIST,
        TYPE_ARTIST, TYPE_ALBUM, TYPE_RADIO, TYPE_PRESET, TYPE_ALARM, TYPE_SLEEP, TYPE_EQ
    }

    public enum EnumMoreGroup {
        TYPE_TOP_ITEM, TYPE_NORMAL, TYPE_SPILT, TYPE_BOTTOM, TYPE_ROUND_TOP, TYPE_ROUND_BOTTOM, TYPE_ROUND_ALL
    }

    /**
     * Null until setType is called, so readers of getType must allow for null.
     */
    private EnumType type;
    /**
     * Defaults to TYPE_NORMAL, so a row whose group is never set keeps that style.
     */
    private EnumMoreGroup group = EnumMoreGroup.TYPE_NORMAL;
    private String title = "";
    private String subTitle = "";
    /**
     * A third text beside title and subTitle. All three start empty rather than null unless set to
     * null.
     */
    private String value = "";
    /**
     * 0 until setIcon is called.
     */
    private int icon = 0;

    public EnumType getType() {
        return type;
    }

    public void setType(EnumType type) {
        this.type = type;
    }

    public EnumMoreGroup getGroup() {
        return group;
    }

    public void setGroup(EnumMoreGroup group) {
        this.group = group;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
