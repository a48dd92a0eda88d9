package com.galsaza.action.lpmsdblib.bean.jalsalin;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

/**
 * A jalsaLin (radio) play item. Like the other source items it keeps the service's own item as
 * JSON in realItemJson, with that item's simple class name in itemRealName; radio marks a live
 * station rather than an on-demand track.
 */
public class LPiHeartPlayItem extends LPPlayItem {
    private String realItemJson;
    private String itemRealName;
    private boolean radio;

    public String getRealItemJson() {
        return realItemJson;
    }

    public void setRealItemJson(String realItemJson) {
        this.realItemJson = realItemJson;
    }

    public String getItemRealName() {
        return itemRealName;
    }

    public void setItemRealName(String itemRealName) {
        this.itemRealName = itemRealName;
    }

    public boolean isRadio() {
        return radio;
    }

    public void setRadio(boolean radio) {
        this.radio = radio;
    }
}
