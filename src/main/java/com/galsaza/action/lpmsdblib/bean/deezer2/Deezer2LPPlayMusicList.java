/*
 * Keeps a list from the lpmsdeezer library, typed as its DeezerPlayHeader and DeezerPlayItem. That
 * DeezerPlayItem is the imported library class, not the same-named class in this app's deezer
 * package. The overrides hand both to the base toLPPLayMusicList.
 */
package com.galsaza.action.lpmsdblib.bean.deezer2;

import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader;
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.List;

/** The stored Deezer (new API) play list (source "Deezer2"). */
public class Deezer2LPPlayMusicList extends BaseLPPlayMusicList {
    private DeezerPlayHeader header;
    private List<DeezerPlayItem> list;

    public DeezerPlayHeader getHeader() {
        return header;
    }

    public void setHeader(DeezerPlayHeader header) {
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
        // A null list is allowed; the base conversion turns it into an empty item list.
        return list;
    }
}
