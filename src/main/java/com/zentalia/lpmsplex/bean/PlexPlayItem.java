/*
 * Extends the shared play item with Plex server details and UI flags. It builds album and artist
 * items from this track's ids against the manager's current base URL. Step type and the sort and
 * library checks are worked out by comparing the item type with fixed numbers and the track URL
 * with UrlUtil entries.
 */
package com.zentalia.lpmsplex.bean;

import app.plex.music.UrlUtil;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmsplex.LPMSPlexManager;

public class PlexPlayItem extends LPPlayItem {
    private String address;
    private String clientIdentifier;
    private boolean isCreateCollectionItem;
    private boolean isCreatePlaylistItem;
    private String sortPath;
    private int subType;
    private int imageRes;
    private String identifier;

    /**
     * Copies by a JSON round trip so the copy shares no nested objects; if parsing yields null the
     * same instance is returned, so the result may not be a distinct object.
     */
    public PlexPlayItem cloneItem() {
        PlexPlayItem plexPlayItem = JsonUtils.fromJson(JsonUtils.toJson(this), PlexPlayItem.class);
        return plexPlayItem == null ? this : plexPlayItem;
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * Builds a fresh album item of type 2 whose URL is the current base URL followed by the album
     * id; no other fields of this track are carried over.
     */
    public PlexPlayItem getAlbum() {
        PlexPlayItem plexPlayItem = new PlexPlayItem();
        plexPlayItem.setTrackName(getAlbumName());
        plexPlayItem.setTrackId(getAlbumId());
        plexPlayItem.setItemType(2);
        plexPlayItem.setTrackUrl(LPMSPlexManager.INSTANCE.getCurrentBaseUrl() + getAlbumId());
        return plexPlayItem;
    }

    /**
     * Same pattern as getAlbum, with type 3 and the artist id.
     */
    public PlexPlayItem getArtist() {
        PlexPlayItem plexPlayItem = new PlexPlayItem();
        plexPlayItem.setTrackName(getTrackArtist());
        plexPlayItem.setTrackId(getArtistId());
        plexPlayItem.setItemType(3);
        plexPlayItem.setTrackUrl(LPMSPlexManager.INSTANCE.getCurrentBaseUrl() + getArtistId());
        return plexPlayItem;
    }

    /**
     * Built from this item's own address on port 32400, unlike getAlbum and getArtist, which use
     * the manager's current base URL.
     */
    public String getBaseUrl() {
        return "https://" + this.address + ":32400";
    }

    public String getClientIdentifier() {
        return this.clientIdentifier;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public int getImageRes() {
        return this.imageRes;
    }

    /**
     * A missing sort path reads as an empty string, so callers can append it without a null check.
     */
    public String getSortPath() {
        String path = this.sortPath;
        return path == null ? "" : path;
    }

    @Override
    public int getStepType() {
        // Type 5 maps to step 1, types 4 and 8 map to step 0, and every other type maps to step 2,
        // including 2 from getAlbum and 3 from getArtist.
        if (getItemType() == 5) {
            return 1;
        }
        return (getItemType() == 4 || getItemType() == 8) ? 0 : 2;
    }

    public int getSubType() {
        return this.subType;
    }

    @Override
    public String getTrackUrl() {
        return super.getTrackUrl();
    }

    public boolean isCreateCollectionItem() {
        return this.isCreateCollectionItem;
    }

    public boolean isCreatePlaylistItem() {
        return this.isCreatePlaylistItem;
    }

    /**
     * True only when the track URL equals UrlUtil entry 5; isLibraryPlaylists does the same with
     * entry 4.
     */
    public boolean isLibraryCollections() {
        return UrlUtil.getUrl(5).equals(getTrackUrl());
    }

    public boolean isLibraryPlaylists() {
        return UrlUtil.getUrl(4).equals(getTrackUrl());
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setClientIdentifier(String clientIdentifier) {
        this.clientIdentifier = clientIdentifier;
    }

    public void setCreateCollectionItem(boolean isCreateCollectionItem) {
        this.isCreateCollectionItem = isCreateCollectionItem;
    }

    public void setCreatePlaylistItem(boolean isCreatePlaylistItem) {
        this.isCreatePlaylistItem = isCreatePlaylistItem;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setSortPath(String sortPath) {
        this.sortPath = sortPath;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * Sorting is offered when the track URL equals UrlUtil entry 4, 2, 3 or 0, so entry 4 (library
     * playlists) can be sorted but entry 5 (library collections) cannot.
     */
    public boolean showSort() {
        if (UrlUtil.getUrl(4).equals(getTrackUrl()) || UrlUtil.getUrl(2).equals(getTrackUrl()) || UrlUtil.getUrl(3).equals(getTrackUrl())) {
            return true;
        }
        return UrlUtil.getUrl(0).equals(getTrackUrl());
    }
}
