package com.zentalia.lpmssoundcloud.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * One SoundCloud entry: play list 1, album 2, user 3, track 5, or a library/search menu entry.
 */
public class SoundVelteFenItem extends LPPlayItem {
    // Address of the list this entry opens.
    private String path;
    // SoundCloud urn of the entry (soundcloud:tracks:123).
    private String urn;
    // The library's albums entry.
    private boolean libraryAlbums;
    // The library's play lists entry.
    private boolean libraryPlaylists;
    // A play list listed to add a track to.
    private boolean isAddToPlaylistItem;
    // The Explore and Trending menu entries, which list other users' content.
    private boolean exploreOrTrending;
    // The account menu entry.
    private boolean accountItem;
    private int icon;
    // A play list of the signed-in user.
    private boolean myPlaylist;
    // A track the signed-in user liked.
    private boolean liked;
    // 0-based position in the list it came from.
    private int position;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrn() {
        return urn;
    }

    public void setUrn(String urn) {
        this.urn = urn;
    }

    public boolean isLibraryAlbums() {
        return libraryAlbums;
    }

    public void setLibraryAlbums(boolean libraryAlbums) {
        this.libraryAlbums = libraryAlbums;
    }

    public boolean isLibraryPlaylists() {
        return libraryPlaylists;
    }

    public void setLibraryPlaylists(boolean libraryPlaylists) {
        this.libraryPlaylists = libraryPlaylists;
    }

    public boolean isAddToPlaylistItem() {
        return isAddToPlaylistItem;
    }

    public void setAddToPlaylistItem(boolean isAddToPlaylistItem) {
        this.isAddToPlaylistItem = isAddToPlaylistItem;
    }

    public boolean isExploreOrTrending() {
        return exploreOrTrending;
    }

    public void setExploreOrTrending(boolean exploreOrTrending) {
        this.exploreOrTrending = exploreOrTrending;
    }

    public boolean isAccountItem() {
        return accountItem;
    }

    public void setAccountItem(boolean accountItem) {
        this.accountItem = accountItem;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isMyPlaylist() {
        return myPlaylist;
    }

    public void setMyPlaylist(boolean myPlaylist) {
        this.myPlaylist = myPlaylist;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The uploader as an entry of its own: a user (type 3), looked up by its id. */
    public SoundVelteFenItem getArtist() {
        SoundVelteFenItem artist = new SoundVelteFenItem();
        artist.setItemType(3);
        artist.setTrackId(getArtistId());
        artist.setArtistId(getArtistId());
        artist.setTrackName(getTrackArtist());
        artist.setTrackArtist(getTrackArtist());
        return artist;
    }

    public SoundVelteFenItem cloneItem() {
        return JsonUtils.fromJson(JsonUtils.toJson(this), SoundVelteFenItem.class);
    }
}
