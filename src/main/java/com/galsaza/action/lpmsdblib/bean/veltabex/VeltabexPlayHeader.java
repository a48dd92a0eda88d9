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
    /** The server has more items of the section than the list holds. */
    private boolean hasMore;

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

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
