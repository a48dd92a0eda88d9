package com.zentalia.lpmsdeezer.bean;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import java.util.List;

/**
 * Header of a Deezer list: the entry it was opened from (fatherItem) and how the list plays.
 */
public class DeezerPlayHeader extends LPPlayHeader {
    // Kept apart from the base header's field, so a JSON copy keeps it a DeezerPlayItem.
    private DeezerPlayItem deezerFatherItem;
    // Address of the next page; empty on the last one.
    private String next;
    // A list of an artist's mix.
    private boolean artistMix;
    // A list to pick the play list a track is added to.
    private boolean addToPlaylist;
    // The entries played at once when the list is started from one of them.
    private List<DeezerPlayItem> fastPlayItems;
    // The choices that filter the list (e.g. the moods of a mix page).
    private List<DeezerPlayItem> options;

    @Override
    public DeezerPlayItem getFatherItem() {
        return deezerFatherItem;
    }

    public void setFatherItem(DeezerPlayItem fatherItem) {
        setFatherItem((LPPlayItem) fatherItem);
    }

    @Override
    public void setFatherItem(LPPlayItem fatherItem) {
        this.deezerFatherItem = fatherItem instanceof DeezerPlayItem ? (DeezerPlayItem) fatherItem : null;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public boolean isArtistMix() {
        return artistMix;
    }

    public void setArtistMix(boolean artistMix) {
        this.artistMix = artistMix;
    }

    public boolean isAddToPlaylist() {
        return addToPlaylist;
    }

    public void setAddToPlaylist(boolean addToPlaylist) {
        this.addToPlaylist = addToPlaylist;
    }

    public List<DeezerPlayItem> getFastPlayItems() {
        return fastPlayItems;
    }

    public void setFastPlayItems(List<DeezerPlayItem> fastPlayItems) {
        this.fastPlayItems = fastPlayItems;
    }

    public List<DeezerPlayItem> getOptions() {
        return options;
    }

    public void setOptions(List<DeezerPlayItem> options) {
        this.options = options;
    }

    @Override
    public DeezerPlayHeader cloneHeader() {
        return JsonUtils.fromJson(JsonUtils.toJson(this), DeezerPlayHeader.class);
    }
}
