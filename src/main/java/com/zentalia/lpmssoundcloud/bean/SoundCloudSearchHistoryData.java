package com.zentalia.lpmssoundcloud.bean;

/**
 * One entry of the SoundCloud search history: the entry picked and the header of the list it was in.
 * Entries are told apart by the entry's id.
 */
public class SoundCloudSearchHistoryData {
    private SoundCloudHeader header;
    private SoundVelteFenItem item;

    public SoundCloudSearchHistoryData(SoundCloudHeader header, SoundVelteFenItem item) {
        this.header = header;
        this.item = item;
    }

    public SoundCloudHeader getHeader() {
        return header;
    }

    public SoundVelteFenItem getItem() {
        return item;
    }

    public String getId() {
        return null != item ? item.getTrackId() : null;
    }
}
