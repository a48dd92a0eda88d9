/*
 * Holds a stored Veltabex play list. Its VeltabexPlayHeader carries the parent item, the section
 * and the has-more flag, next to the VeltabexPlayItem entries. playHeader and playItems expose
 * those same fields to BaseLPPlayMusicList under the generic types, and return null until the
 * setters run.
 */
package com.galsaza.action.lpmsdblib.bean.veltabex;

import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.List;

/** The stored Veltabex play list (source "Veltabex"). */
public class VeltabexLPPlayMusicList extends BaseLPPlayMusicList {
    private VeltabexPlayHeader header;
    private List<VeltabexPlayItem> list;

    public VeltabexPlayHeader getHeader() {
        return header;
    }

    public void setHeader(VeltabexPlayHeader header) {
        this.header = header;
    }

    public List<VeltabexPlayItem> getList() {
        return list;
    }

    public void setList(List<VeltabexPlayItem> list) {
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
