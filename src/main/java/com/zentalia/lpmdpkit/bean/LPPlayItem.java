/*
 * A plain mutable bean for one play-list entry, and LPPlayMusicList keeps a list of them. Every
 * field is read and written only through getters and setters that do no checks or conversion, so
 * unset objects keep Java defaults: null strings and zero numbers.
 */
package com.zentalia.lpmdpkit.bean;

/**
 * One entry of a play list: a track, or a container (album, artist, play list, station) opened
 * by its id. itemType tells which; stepType tells how a tap goes on (1 plays, other values browse).
 */
public class LPPlayItem {
    private String trackId;
    private String trackName;
    private String trackUrl;
    private String trackImage;
    private String trackArtist;
    private String albumName;
    private String albumId;
    private String artistId;
    /**
     * Stays 0 until set; no unit or range is enforced here.
     */
    private long trackDuration;
    /**
     * Defaults to 0 when never set; nothing here limits it to the kinds the class comment names.
     */
    private int itemType;
    /**
     * Defaults to 0, which by the class comment's rule means a tap browses rather than plays, so a
     * track entry must be given 1 to play.
     */
    private int stepType;
    /** The entry's position (track number) in its list. */
    private int trackSize;
    /**
     * Kept as text exactly as given; nothing here parses or formats it.
     */
    private String createTime;

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public String getTrackImage() {
        return trackImage;
    }

    public void setTrackImage(String trackImage) {
        this.trackImage = trackImage;
    }

    public String getTrackArtist() {
        return trackArtist;
    }

    public void setTrackArtist(String trackArtist) {
        this.trackArtist = trackArtist;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public long getTrackDuration() {
        return trackDuration;
    }

    public void setTrackDuration(long trackDuration) {
        this.trackDuration = trackDuration;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getStepType() {
        return stepType;
    }

    public void setStepType(int stepType) {
        this.stepType = stepType;
    }

    public int getTrackSize() {
        return trackSize;
    }

    public void setTrackSize(int trackSize) {
        this.trackSize = trackSize;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
