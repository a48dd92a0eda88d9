package com.zentalia.lpmsdeezer.bean;

/**
 * One entry of the Deezer search history: the entry picked and the header of the list it was in.
 * Entries are told apart by the entry's id.
 */
public class DeezerSearchHistoryData {
    private DeezerPlayHeader header;
    private DeezerPlayItem item;

    public DeezerSearchHistoryData(DeezerPlayHeader header, DeezerPlayItem item) {
        this.header = header;
        this.item = item;
    }

    public DeezerPlayHeader getHeader() {
        return header;
    }

    public DeezerPlayItem getItem() {
        return item;
    }

    public String getId() {
        return null != item ? item.getTrackId() : null;
    }
}
