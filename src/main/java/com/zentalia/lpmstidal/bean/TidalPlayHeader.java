package com.zentalia.lpmstidal.bean;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * Header of a TIDAL list: the entry it was opened from, its path and paging.
 */
public class TidalPlayHeader extends LPPlayHeader {
    // The entry this list was opened from.
    private TidalPlayItem fatherPlayItem;
    private String path;
    private String layoutType;
    private int perPage;
    // Offset of the page after this one.
    private int nextPageOffset;
    // Track ids being added to a play list while it is listed.
    private String addToPlaylistTrackIds;
    // Entries played at once when the list is started from one of them.
    private java.util.List<TidalPlayItem> fastPlayItems;
    private String artistBio;
    private boolean searchHistory;

    public TidalPlayItem getFatherPlayItem() {
        return fatherPlayItem;
    }

    public void setFatherPlayItem(TidalPlayItem fatherPlayItem) {
        this.fatherPlayItem = fatherPlayItem;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public int getNextPageOffset() {
        return nextPageOffset;
    }

    public void setNextPageOffset(int nextPageOffset) {
        this.nextPageOffset = nextPageOffset;
    }

    public String getAddToPlaylistTrackIds() {
        return addToPlaylistTrackIds;
    }

    public void setAddToPlaylistTrackIds(String addToPlaylistTrackIds) {
        this.addToPlaylistTrackIds = addToPlaylistTrackIds;
    }

    public java.util.List<TidalPlayItem> getFastPlayItems() {
        return fastPlayItems;
    }

    public void setFastPlayItems(java.util.List<TidalPlayItem> fastPlayItems) {
        this.fastPlayItems = fastPlayItems;
    }

    public String getArtistBio() {
        return artistBio;
    }

    public void setArtistBio(String artistBio) {
        this.artistBio = artistBio;
    }

    public boolean isSearchHistory() {
        return searchHistory;
    }

    public void setSearchHistory(boolean searchHistory) {
        this.searchHistory = searchHistory;
    }

    /** The path of the entry the list was opened from, or the list's own when there is none. */
    public String getFatherPath() {
        return null != fatherPlayItem ? fatherPlayItem.getPath() : path;
    }

    /** A list of one of the user's own play lists. */
    public boolean isMyPlaylists() {
        return null != fatherPlayItem && fatherPlayItem.isUserPlaylist();
    }

    /** The uuid of the play list this list shows. */
    public String getMyPlayListId() {
        return null != fatherPlayItem ? fatherPlayItem.getTrackId() : "";
    }

    /** A copy by a JSON round trip, so changes to it leave this header alone. */
    public TidalPlayHeader clone() {
        return JsonUtils.fromJson(JsonUtils.toJson(this), TidalPlayHeader.class);
    }
}
