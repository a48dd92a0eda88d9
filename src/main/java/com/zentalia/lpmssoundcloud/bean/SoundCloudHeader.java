package com.zentalia.lpmssoundcloud.bean;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * Header of a SoundCloud list: the entry it was opened from and the address of the next page.
 */
public class SoundCloudHeader extends LPPlayHeader {
    // Kept apart from the base header's field, so a JSON copy keeps it a SoundVelteFenItem.
    private SoundVelteFenItem soundCloudFatherItem;
    private String next;

    @Override
    public SoundVelteFenItem getFatherItem() {
        return soundCloudFatherItem;
    }

    public void setFatherItem(SoundVelteFenItem fatherItem) {
        setFatherItem((LPPlayItem) fatherItem);
    }

    @Override
    public void setFatherItem(LPPlayItem fatherItem) {
        this.soundCloudFatherItem = fatherItem instanceof SoundVelteFenItem ? (SoundVelteFenItem) fatherItem : null;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    @Override
    public SoundCloudHeader cloneHeader() {
        return JsonUtils.fromJson(JsonUtils.toJson(this), SoundCloudHeader.class);
    }
}
