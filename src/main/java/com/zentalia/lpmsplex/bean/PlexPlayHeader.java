package com.zentalia.lpmsplex.bean;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;

/**
 * Header of a Plex list. While the user picks a play list or collection to add to, it carries
 * the entry being added.
 */
public class PlexPlayHeader extends LPPlayHeader {
    private PlexPlayItem addToPlaylistItem;
    private PlexPlayItem addToCollectionItem;

    public PlexPlayItem getAddToPlaylistItem() {
        return addToPlaylistItem;
    }

    public void setAddToPlaylistItem(PlexPlayItem addToPlaylistItem) {
        this.addToPlaylistItem = addToPlaylistItem;
    }

    public PlexPlayItem getAddToCollectionItem() {
        return addToCollectionItem;
    }

    public void setAddToCollectionItem(PlexPlayItem addToCollectionItem) {
        this.addToCollectionItem = addToCollectionItem;
    }
}
