package com.zentalia.lpmstidal.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * One TIDAL entry: play list 1, album 2, artist 3, track or video 5, or a category/menu entry 0, as
 * TidalPlayList.ItemsBean.getTidalPlayItem and the fixed menus build it.
 */
public class TidalPlayItem extends LPPlayItem {
    // Path under api.tidal.com/v1 of the list this entry opens ("albums/1/tracks", "genres/pop", ...).
    private String path;
    // How that list is shown: intact, Gallery, Reveal, Home.
    private String layoutType;
    // Position among the playable entries of its list.
    private int position;
    // Position in the answer, counting the entries left out.
    private int realPos;
    // Local icon of a fixed menu entry; 0 for catalogue entries.
    private int imageRes;
    // Kind of a My Music entry (1 play lists, 2 albums, 3 artists, 5 tracks); 0 elsewhere.
    private int myMusicType;
    private int numberOfTracks;
    private String releaseYear;
    private boolean explicit;
    private boolean allowStreaming;
    private boolean video;
    private boolean mix;
    // Tidal offers a radio (mix) made from this track or artist.
    private boolean hasMixes;
    private boolean trackRadio;
    private boolean artistRadio;
    // A play list the user made.
    private boolean userPlaylist;
    // Offered in Dolby Atmos.
    private boolean showATOMS;
    private boolean hasPlaylists;
    private boolean hasArtists;
    private boolean hasAlbums;
    private boolean hasTracks;
    // The entry of this one's artist.
    private TidalPlayItem artistItem;
    // The entry of this one's album.
    private TidalPlayItem albumsItem;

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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRealPos() {
        return realPos;
    }

    public void setRealPos(int realPos) {
        this.realPos = realPos;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getMyMusicType() {
        return myMusicType;
    }

    public void setMyMusicType(int myMusicType) {
        this.myMusicType = myMusicType;
    }

    public int getNumberOfTracks() {
        return numberOfTracks;
    }

    public void setNumberOfTracks(int numberOfTracks) {
        this.numberOfTracks = numberOfTracks;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(String releaseYear) {
        this.releaseYear = releaseYear;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public boolean isAllowStreaming() {
        return allowStreaming;
    }

    public void setAllowStreaming(boolean allowStreaming) {
        this.allowStreaming = allowStreaming;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isMix() {
        return mix;
    }

    public void setMix(boolean mix) {
        this.mix = mix;
    }

    public boolean hasMixes() {
        return hasMixes;
    }

    public void setHasMixes(boolean hasMixes) {
        this.hasMixes = hasMixes;
    }

    public boolean isTrackRadio() {
        return trackRadio;
    }

    public void setTrackRadio(boolean trackRadio) {
        this.trackRadio = trackRadio;
    }

    public boolean isArtistRadio() {
        return artistRadio;
    }

    public void setArtistRadio(boolean artistRadio) {
        this.artistRadio = artistRadio;
    }

    public boolean isUserPlaylist() {
        return userPlaylist;
    }

    public void setUserPlaylist(boolean userPlaylist) {
        this.userPlaylist = userPlaylist;
    }

    public boolean isShowATOMS() {
        return showATOMS;
    }

    public void setShowATOMS(boolean showATOMS) {
        this.showATOMS = showATOMS;
    }

    public boolean isHasPlaylists() {
        return hasPlaylists;
    }

    public void setHasPlaylists(boolean hasPlaylists) {
        this.hasPlaylists = hasPlaylists;
    }

    public boolean isHasArtists() {
        return hasArtists;
    }

    public void setHasArtists(boolean hasArtists) {
        this.hasArtists = hasArtists;
    }

    public boolean isHasAlbums() {
        return hasAlbums;
    }

    public void setHasAlbums(boolean hasAlbums) {
        this.hasAlbums = hasAlbums;
    }

    public boolean isHasTracks() {
        return hasTracks;
    }

    public void setHasTracks(boolean hasTracks) {
        this.hasTracks = hasTracks;
    }

    public TidalPlayItem getArtistItem() {
        return artistItem;
    }

    public void setArtistItem(TidalPlayItem artistItem) {
        this.artistItem = artistItem;
    }

    public TidalPlayItem getAlbumsItem() {
        return albumsItem;
    }

    public void setAlbumsItem(TidalPlayItem albumsItem) {
        this.albumsItem = albumsItem;
    }

    public boolean isMyMusicItem() {
        return myMusicType != 0;
    }

    /** The address of the list this entry opens. */
    public String getBaseUrl() {
        return "https://api.tidal.com/v1/" + path;
    }

    /** A copy by a JSON round trip, so changes to it leave this entry alone. */
    public TidalPlayItem clone() {
        return JsonUtils.fromJson(JsonUtils.toJson(this), TidalPlayItem.class);
    }
}
