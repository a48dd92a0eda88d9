package com.zentalia.lpmdpkit.bean;

import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * The head of a play list: what the list is (id, title, type), where it comes from (mediaSource,
 * mediaType, searchUrl) and the item it was opened from.
 */
public class LPPlayHeader {
    private String headId;
    private String headTitle;
    private String headLessTitle;
    private int headType;
    private String mediaSource;
    private String mediaType;
    private String searchUrl;
    private String imageUrl;
    private String quality;
    private String totalTracks;
    private LPPlayItem fatherItem;
    private String requestQuality;
    private boolean searchType;
    private StreamServicesCapability streamCapability;
    /** The JSON path of the folder the list was played from (media server or SMB share). */
    private String rawPathJson;
    /** Who made the list (a playlist's owner, an album's artist); shown under its title. */
    private String creator;

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getRawPathJson() {
        return rawPathJson;
    }

    public void setRawPathJson(String rawPathJson) {
        this.rawPathJson = rawPathJson;
    }

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public String getHeadLessTitle() {
        return headLessTitle;
    }

    public void setHeadLessTitle(String headLessTitle) {
        this.headLessTitle = headLessTitle;
    }

    public int getHeadType() {
        return headType;
    }

    public void setHeadType(int headType) {
        this.headType = headType;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getTotalTracks() {
        return totalTracks;
    }

    public void setTotalTracks(String totalTracks) {
        this.totalTracks = totalTracks;
    }

    public LPPlayItem getFatherItem() {
        return fatherItem;
    }

    public void setFatherItem(LPPlayItem fatherItem) {
        this.fatherItem = fatherItem;
    }

    /** A copy by a JSON round trip, of the same class as this header. */
    public String getRequestQuality() {
        return requestQuality;
    }

    public void setRequestQuality(String requestQuality) {
        this.requestQuality = requestQuality;
    }

    public boolean isSearchType() {
        return searchType;
    }

    public void setSearchType(boolean searchType) {
        this.searchType = searchType;
    }

    public LPPlayHeader cloneHeader() {
        return JsonUtils.fromJson(JsonUtils.toJson(this), getClass());
    }

    /** The stream services of the speaker the list is played on. */
    public void setStreamCapability(StreamServicesCapability streamCapability) {
        this.streamCapability = streamCapability;
    }
}
