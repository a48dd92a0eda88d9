/*
 * Holds a stored TIDAL play list in TIDAL-specific header and item types, and the getters return
 * those types as they are. The playHeader and playItems overrides pass the same fields to
 * BaseLPPlayMusicList as LPPlayHeader and LPPlayItem.
 */
package com.galsaza.action.lpmsdblib.bean.tidal;

import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.zentalia.lpmstidal.bean.TidalPlayHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.List;

/** The stored TIDAL play list (source "Tidal"). */
public class TidalLPPlayMusicList extends BaseLPPlayMusicList {
    private TidalPlayHeader header;
    private List<TidalPlayItem> list;

    public TidalPlayHeader getHeader() {
        return header;
    }

    public void setHeader(TidalPlayHeader header) {
        this.header = header;
    }

    public List<TidalPlayItem> getList() {
        return list;
    }

    public void setList(List<TidalPlayItem> list) {
        this.list = list;
    }

    @Override
    protected LPPlayHeader playHeader() {
        return header;
    }

    /**
     * The wildcard return type lets the List<TidalPlayItem> field be returned as it is, without a
     * copy.
     */
    @Override
    protected List<? extends LPPlayItem> playItems() {
        return list;
    }
}
