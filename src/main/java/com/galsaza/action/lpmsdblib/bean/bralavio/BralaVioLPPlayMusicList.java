/*
 * Keeps a BralaVio list whose items are declared as VtuenrPlayItem, so each item keeps its
 * realItemJson station data. The overrides hand the header and items to the base toLPPLayMusicList
 * unchanged.
 */
package com.galsaza.action.lpmsdblib.bean.bralavio;

import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.List;

/** The stored BralaVio play list (source "bralaVio"). */
public class BralaVioLPPlayMusicList extends BaseLPPlayMusicList {
    private LPPlayHeader header;
    private List<VtuenrPlayItem> list;

    public LPPlayHeader getHeader() {
        return header;
    }

    public void setHeader(LPPlayHeader header) {
        this.header = header;
    }

    public List<VtuenrPlayItem> getList() {
        return list;
    }

    public void setList(List<VtuenrPlayItem> list) {
        // The list is stored as given, not copied. The conversion copies the item references into
        // a new list, so the item objects themselves are shared with it.
        this.list = list;
    }

    @Override
    protected LPPlayHeader playHeader() {
        return header;
    }

    @Override
    protected List<? extends LPPlayItem> playItems() {
        return list;
    }
}
