/*
 * Adds to the shared list header the paging data of a Spotify page, plus flags that choose how the
 * list is shown. cloneHeader copies it through a JSON round trip, so the copy shares no objects
 * with this header. Gson reads and writes fields rather than getters, so the is-prefixed field
 * names are the JSON keys and the copy keeps all of them.
 */
package com.zentalia.lpmsspotify.bean;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * Header of a Spotify list: the paging of the page it came from and how the list is shown.
 */
public class SpotifyHeader extends LPPlayHeader {
    /**
     * Number of entries asked for per page, as set by whoever builds the header.
     */
    private int perPage;
    // Address of the next page; empty on the last one.
    private String next;
    private boolean isAddTracksToPlaylist;
    private boolean isHorizontal;
    private boolean isSeeDiscography;
    private boolean isSearchResult;
    private boolean isSearchHistory;

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public boolean isAddTracksToPlaylist() {
        return isAddTracksToPlaylist;
    }

    public void setAddTracksToPlaylist(boolean addTracksToPlaylist) {
        isAddTracksToPlaylist = addTracksToPlaylist;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
    }

    public boolean isSeeDiscography() {
        return isSeeDiscography;
    }

    public void setSeeDiscography(boolean seeDiscography) {
        isSeeDiscography = seeDiscography;
    }

    public boolean isSearchResult() {
        return isSearchResult;
    }

    public void setSearchResult(boolean searchResult) {
        isSearchResult = searchResult;
    }

    public boolean isSearchHistory() {
        return isSearchHistory;
    }

    public void setSearchHistory(boolean searchHistory) {
        isSearchHistory = searchHistory;
    }

    /**
     * Overrides LPPlayHeader's copy so the result keeps the Spotify fields. fromJson is given
     * SpotifyHeader.class, so the subtype comes back rather than the base header.
     */
    @Override
    public SpotifyHeader cloneHeader() {
        return JsonUtils.fromJson(JsonUtils.toJson(this), SpotifyHeader.class);
    }
}
