package org.lanvalia.mediaserver;

/**
 * One paged query of the phone's music library: what it lists (classify: 0 artists, 1 albums,
 * 2 songs, 3 folders), which page is next, and an optional search key that narrows it.
 */
public class MusicSplitPageItem {

    public boolean splitPage;
    public int pageSize;
    public int page;
    public int classify;
    public String searchKey;
    public boolean shouldExecuteSearchKey;

    public MusicSplitPageItem(int classify) {
        this.classify = classify;
    }

    public MusicSplitPageItem(boolean splitPage, int pageSize, int page, int classify) {
        this.splitPage = splitPage;
        this.pageSize = pageSize;
        this.page = page;
        this.classify = classify;
    }

    public MusicSplitPageItem(boolean splitPage, int pageSize, int page, int classify, String searchKey, boolean shouldExecuteSearchKey) {
        this(splitPage, pageSize, page, classify);
        this.searchKey = searchKey;
        this.shouldExecuteSearchKey = shouldExecuteSearchKey;
    }
}
