package com.zentalia.lpmsdbkit.bean;

/**
 * One saved entry (a favorite or a recently played list): the source it came from, the shown
 * track fields, and the whole play list as JSON in musicItemData. headerType tells how the row is
 * drawn (3: a round icon); a row with no source and a createTime is a date header.
 */
public class ContentBean {
    private String source;
    private String musicItemData;
    private int headerType;
    private String trackId;
    private String trackName;
    private String trackArtist;
    private String trackImage;
    private String createTime;
    private int index;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMusicItemData() {
        return musicItemData;
    }

    public void setMusicItemData(String musicItemData) {
        this.musicItemData = musicItemData;
    }

    public int getHeaderType() {
        return headerType;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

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

    public String getTrackArtist() {
        return trackArtist;
    }

    public void setTrackArtist(String trackArtist) {
        this.trackArtist = trackArtist;
    }

    public String getTrackImage() {
        return trackImage;
    }

    public void setTrackImage(String trackImage) {
        this.trackImage = trackImage;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
