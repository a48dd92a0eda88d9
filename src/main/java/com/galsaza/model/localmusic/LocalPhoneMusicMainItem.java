package com.galsaza.model.localmusic;

import java.io.Serializable;

/** Paging state of a phone-music query: whether more pages follow, and the current page. */
public class LocalPhoneMusicMainItem implements Serializable {
    public boolean bHasMore = true;
    public int currPage = 0;
    public int totalPage = 1;

    public LocalPhoneMusicMainItem(boolean bHasMore, int currPage, int totalPage) {
        this.bHasMore = bHasMore;
        this.currPage = currPage;
        this.totalPage = totalPage;
    }
}
