/*
 * Carries one row of the Spotify lists from building through playing and editing.
 * ItemBean.createPlayItem fills the API fields, and menu rows set the flags that mark where they
 * lead. An entry holds its father item and its nested artist, album and show entries, so a row can
 * reach the list it came from and open related pages. getRemoveFromPlaylistItems builds the
 * removal body from the uri alone, and cloneItem copies the whole tree of entries through JSON.
 */
package com.zentalia.lpmsspotify.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One Spotify entry (play list 1, album 2, artist 3, track 5, show 7, episode 8) or one of the
 * app's own menu rows (home, library, account), as ItemBean.createPlayItem and SpotifyListUtil
 * build them.
 */
public class SpotifyPlayItem extends LPPlayItem {
    /**
     * Spotify uri used for playing and for the removal body. createPlayItem also copies it into
     * the track url.
     */
    private String uri;
    /**
     * API address of the object. createPlayItem copies the same value into path.
     */
    private String href;
    /**
     * Second line of the row, as createPlayItem sets it: owner name for play lists, artists for
     * albums and tracks, publisher for shows and release date for episodes.
     */
    private String subTitle;
    private String description;
    private String addedAt;
    private String releaseDate;
    // Web API address this entry opens.
    private String path;
    // Address of the page this entry was listed on.
    private String currentSearchUrl;
    /**
     * Layout name handed through createPlayItem to the nested entries as well.
     */
    private String itemLayoutType;
    // 1-based position in the list it came from.
    private int position;
    private int icon;
    private boolean isPublic;
    /**
     * Set by createPlayItem only for play lists owned by the signed-in account.
     */
    private boolean myPlaylist;
    /**
     * Menu-row markers. createPlayItem sets none of them, so entries built from API objects keep
     * them all false.
     */
    private boolean likedSongs;
    private boolean recentlyPlayed;
    private boolean account;
    private boolean yourLibrary;
    private boolean yourLibraryEpisode;
    private boolean yourLibraryPlaylists;
    private boolean librarySearch;
    private boolean browseAll;
    private boolean searchHistory;
    private boolean searchResult;
    private OwnerBean owner;
    /**
     * The entry whose page listed this one; nested artist, album and show entries have none.
     * cloneItem serializes it too, so a copy carries its own copy of the whole chain upward.
     */
    private SpotifyPlayItem fatherItem;
    // Uris around this one that play with it.
    private List playUris;
    /**
     * Body for adding tracks to a play list, holding the uris to add.
     */
    private AddToPlaylistTracksBean addToPlaylistItems;
    // The track's first artist and album, and the episode's show, as entries of their own.
    private SpotifyPlayItem artist;
    private SpotifyPlayItem album;
    private SpotifyPlayItem show;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddedAt() {
        return addedAt;
    }

    public void setAddedAt(String addedAt) {
        this.addedAt = addedAt;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCurrentSearchUrl() {
        return currentSearchUrl;
    }

    public void setCurrentSearchUrl(String currentSearchUrl) {
        this.currentSearchUrl = currentSearchUrl;
    }

    public String getItemLayoutType() {
        return itemLayoutType;
    }

    public void setItemLayoutType(String itemLayoutType) {
        this.itemLayoutType = itemLayoutType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isMyPlaylist() {
        return myPlaylist;
    }

    public void setMyPlaylist(boolean myPlaylist) {
        this.myPlaylist = myPlaylist;
    }

    public boolean isLikedSongs() {
        return likedSongs;
    }

    public void setLikedSongs(boolean likedSongs) {
        this.likedSongs = likedSongs;
    }

    public boolean isRecentlyPlayed() {
        return recentlyPlayed;
    }

    public void setRecentlyPlayed(boolean recentlyPlayed) {
        this.recentlyPlayed = recentlyPlayed;
    }

    public boolean isAccount() {
        return account;
    }

    public void setAccount(boolean account) {
        this.account = account;
    }

    public boolean isYourLibrary() {
        return yourLibrary;
    }

    public void setYourLibrary(boolean yourLibrary) {
        this.yourLibrary = yourLibrary;
    }

    public boolean isYourLibraryEpisode() {
        return yourLibraryEpisode;
    }

    public void setYourLibraryEpisode(boolean yourLibraryEpisode) {
        this.yourLibraryEpisode = yourLibraryEpisode;
    }

    public boolean isYourLibraryPlaylists() {
        return yourLibraryPlaylists;
    }

    public void setYourLibraryPlaylists(boolean yourLibraryPlaylists) {
        this.yourLibraryPlaylists = yourLibraryPlaylists;
    }

    public boolean isLibrarySearch() {
        return librarySearch;
    }

    public void setLibrarySearch(boolean librarySearch) {
        this.librarySearch = librarySearch;
    }

    public boolean isBrowseAll() {
        return browseAll;
    }

    public void setBrowseAll(boolean browseAll) {
        this.browseAll = browseAll;
    }

    public boolean isSearchHistory() {
        return searchHistory;
    }

    public void setSearchHistory(boolean searchHistory) {
        this.searchHistory = searchHistory;
    }

    public boolean isSearchResult() {
        return searchResult;
    }

    public void setSearchResult(boolean searchResult) {
        this.searchResult = searchResult;
    }

    /**
     * These type tests compare itemType with the codes createPlayItem sets: 2 album, 3 artist, 7
     * show and 8 episode.
     */
    public boolean isAlbum() {
        return getItemType() == 2;
    }

    public boolean isArtist() {
        return getItemType() == 3;
    }

    public boolean isPodcastShow() {
        return getItemType() == 7;
    }

    public boolean isPodcastEpisode() {
        return getItemType() == 8;
    }

    public OwnerBean getOwner() {
        return owner;
    }

    public void setOwner(OwnerBean owner) {
        this.owner = owner;
    }

    public SpotifyPlayItem getArtist() {
        return artist;
    }

    public void setArtist(SpotifyPlayItem artist) {
        this.artist = artist;
    }

    public SpotifyPlayItem getAlbum() {
        return album;
    }

    public void setAlbum(SpotifyPlayItem album) {
        this.album = album;
    }

    public SpotifyPlayItem getShow() {
        return show;
    }

    public void setShow(SpotifyPlayItem show) {
        this.show = show;
    }

    public SpotifyPlayItem getFatherItem() {
        return fatherItem;
    }

    public void setFatherItem(SpotifyPlayItem fatherItem) {
        this.fatherItem = fatherItem;
    }

    public List getPlayUris() {
        return playUris;
    }

    public void setPlayUris(List playUris) {
        this.playUris = playUris;
    }

    public AddToPlaylistTracksBean getAddToPlaylistItems() {
        return addToPlaylistItems;
    }

    public void setAddToPlaylistItems(AddToPlaylistTracksBean addToPlaylistItems) {
        this.addToPlaylistItems = addToPlaylistItems;
    }

    /** The body that removes this entry from a play list: {"tracks":[{"uri":...}]}. */
    public Map<String, Object> getRemoveFromPlaylistItems() {
        // A new mutable map is built on each call and holds only this entry's uri. A null uri is
        // stored as a null value, since HashMap accepts null.
        Map<String, Object> track = new HashMap<>();
        track.put("uri", uri);
        // Copied into an ArrayList so the list can still be changed, which singletonList alone
        // does not allow.
        List<Map<String, Object>> tracks = new ArrayList<>(Collections.singletonList(track));
        Map<String, Object> body = new HashMap<>();
        body.put("tracks", tracks);
        return body;
    }

    /** A copy by a JSON round trip (father item included), so changes to it leave this entry alone. */
    public SpotifyPlayItem cloneItem() {
        return JsonUtils.fromJson(JsonUtils.toJson(this), SpotifyPlayItem.class);
    }
}
