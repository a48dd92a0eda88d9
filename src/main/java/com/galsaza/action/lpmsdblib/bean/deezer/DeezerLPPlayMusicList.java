/*
 * Keeps a Deezer list whose items are this package's DeezerPlayItem, each carrying its entry as
 * JSON. DeezerSourceUtil reads the first item's entry from this list and converts the whole list
 * through the base toLPPLayMusicList.
 */
package com.galsaza.action.lpmsdblib.bean.deezer;

import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.List;

/** The stored Deezer play list (source "Deezer"). */
public class DeezerLPPlayMusicList extends BaseLPPlayMusicList {
    private LPPlayHeader header;
    private List<DeezerPlayItem> list;

    public LPPlayHeader getHeader() {
        return header;
    }

    public void setHeader(LPPlayHeader header) {
        this.header = header;
    }

    public List<DeezerPlayItem> getList() {
        return list;
    }

    public void setList(List<DeezerPlayItem> list) {
        this.list = list;
    }

    @Override
    protected LPPlayHeader playHeader() {
        return header;
    }

    @Override
    protected List<? extends LPPlayItem> playItems() {
        // A null list gives an empty item list when converted, and DeezerSourceUtil ignores it.
        return list;
    }
}
