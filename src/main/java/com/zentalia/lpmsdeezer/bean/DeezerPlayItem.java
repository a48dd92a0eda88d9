package com.zentalia.lpmsdeezer.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * One Deezer entry (play list 1, album 2, artist 3, mix/flow 4, track 5, podcast 6/7) or an action
 * link, as DeezerResult builds it from a page of the Deezer service. trackUrl is the address of
 * its own page.
 */
public class DeezerPlayItem extends LPPlayItem {
    // The entry whose page listed this one.
    private DeezerPlayItem fatherItem;
    // Address of the page this entry was listed on.
    private String searchUrl;
    // 1-based position on that page.
    private int position;
    private String description;
    // Who made a play list.
    private String creator;
    private long followers;
    // Number of tracks of a play list.
    private int size;
    // What the page behind trackUrl holds ("collection", "album", "artist", "playlist", "podcast", "track").
    private java.util.List<String> contains;
    // A search category entry; trackUrl then carries a %s slot for the keyword.
    private boolean searchType;
    private boolean genre;
    private boolean flow;
    // False for a track the account may not play.
    private boolean canPly;
    // The "new play list" entry of an add-to-play-list page.
    private boolean createPlaylist;
    // On/off state of an action entry (in the collection or not).
    private boolean status;
    private boolean showRadioGroup;
    // Action that adds to or removes from the collection.
    private DeezerPlayItem collection;
    // Action that adds to a play list.
    private DeezerPlayItem playlistInsert;
    // Action that deletes the user's play list.
    private DeezerPlayItem playlistDelete;
    // Action that takes a track out of the user's play list it is listed in.
    private DeezerPlayItem playlistRemove;
    // The pages of a track's artist and album.
    private DeezerPlayItem artist;
    private DeezerPlayItem album;
    // The orders the page behind trackUrl can be read in, and the one chosen (null: the page's own).
    private java.util.List<DeezerPlayItem> sortList;
    private DeezerPlayItem sort;

    public DeezerPlayItem getFatherItem() {
        return fatherItem;
    }

    public void setFatherItem(DeezerPlayItem fatherItem) {
        this.fatherItem = fatherItem;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getFollowers() {
        return followers;
    }

    public void setFollowers(long followers) {
        this.followers = followers;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public java.util.List<String> getContains() {
        return contains;
    }

    public void setContains(java.util.List<String> contains) {
        this.contains = contains;
    }

    public boolean isSearchType() {
        return searchType;
    }

    public void setSearchType(boolean searchType) {
        this.searchType = searchType;
    }

    public boolean isGenre() {
        return genre;
    }

    public void setGenre(boolean genre) {
        this.genre = genre;
    }

    public boolean isFlow() {
        return flow;
    }

    public void setFlow(boolean flow) {
        this.flow = flow;
    }

    public boolean isCanPly() {
        return canPly;
    }

    public void setCanPly(boolean canPly) {
        this.canPly = canPly;
    }

    public boolean isCreatePlaylist() {
        return createPlaylist;
    }

    public void setCreatePlaylist(boolean createPlaylist) {
        this.createPlaylist = createPlaylist;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isShowRadioGroup() {
        return showRadioGroup;
    }

    public void setShowRadioGroup(boolean showRadioGroup) {
        this.showRadioGroup = showRadioGroup;
    }

    public DeezerPlayItem getCollection() {
        return collection;
    }

    public void setCollection(DeezerPlayItem collection) {
        this.collection = collection;
    }

    public DeezerPlayItem getPlaylistInsert() {
        return playlistInsert;
    }

    public void setPlaylistInsert(DeezerPlayItem playlistInsert) {
        this.playlistInsert = playlistInsert;
    }

    public DeezerPlayItem getPlaylistDelete() {
        return playlistDelete;
    }

    public void setPlaylistDelete(DeezerPlayItem playlistDelete) {
        this.playlistDelete = playlistDelete;
    }

    public DeezerPlayItem getPlaylistRemove() {
        return playlistRemove;
    }

    public void setPlaylistRemove(DeezerPlayItem playlistRemove) {
        this.playlistRemove = playlistRemove;
    }

    public DeezerPlayItem getArtist() {
        return artist;
    }

    public void setArtist(DeezerPlayItem artist) {
        this.artist = artist;
    }

    public DeezerPlayItem getAlbum() {
        return album;
    }

    public void setAlbum(DeezerPlayItem album) {
        this.album = album;
    }

    public java.util.List<DeezerPlayItem> getSortList() {
        return sortList;
    }

    public void setSortList(java.util.List<DeezerPlayItem> sortList) {
        this.sortList = sortList;
    }

    public DeezerPlayItem getSort() {
        return sort;
    }

    public void setSort(DeezerPlayItem sort) {
        this.sort = sort;
    }

    private boolean holds(String kind) {
        return null != contains && contains.contains(kind);
    }

    public boolean isCollectionItem() {
        return holds("collection");
    }

    /** The library itself, whose page lists the kinds of the collection. */
    public boolean isMyLibrary() {
        return isCollectionItem() && contains.size() == 1;
    }

    public boolean isContentTracks() {
        return holds("track");
    }

    public boolean isCollectionTracks() {
        return holds("collection") && holds("track");
    }

    public boolean isCollectionAlbums() {
        return holds("album");
    }

    public boolean isCollectionArtists() {
        return holds("artist");
    }

    public boolean isCollectionPlaylists() {
        return holds("playlist");
    }

    public boolean isCollectionPodcasts() {
        return holds("podcast");
    }

    /** The fan count for display: 1200 gives "1.2K", 3400000 gives "3.4M". */
    public String getFormatFollowers() {
        if (followers >= 1000000) {
            return String.format(java.util.Locale.US, "%.1fM", followers / 1000000f);
        }
        if (followers >= 1000) {
            return String.format(java.util.Locale.US, "%.1fK", followers / 1000f);
        }
        return String.valueOf(followers);
    }

    /** A copy by a JSON round trip, so changes to it leave this entry alone. */
    public DeezerPlayItem cloneItem() {
        return JsonUtils.fromJson(JsonUtils.toJson(this), DeezerPlayItem.class);
    }
}
