package com.galsaza.action.lpmsdblib.bean.veltabex;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

/**
 * The header of a Veltabex list: the item whose contents the list shows (fatherPlayItem, e.g. the
 * album of its tracks) and the section of it to play.
 */
public class VeltabexPlayHeader extends LPPlayHeader {
    private LPPlayItem fatherPlayItem;
    private String playSection;

    public LPPlayItem getFatherPlayItem() {
        return fatherPlayItem;
    }

    public void setFatherPlayItem(LPPlayItem fatherPlayItem) {
        this.fatherPlayItem = fatherPlayItem;
    }

    public String getPlaySection() {
        return playSection;
    }

    public void setPlaySection(String playSection) {
        this.playSection = playSection;
    }
}
