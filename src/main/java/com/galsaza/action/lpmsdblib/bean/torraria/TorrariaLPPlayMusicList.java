/*
 * Holds a stored Torraria play list typed with TorrariaPlayHeader and TorrariaPlayItem, and each
 * item keeps its service object as JSON. The two overrides give BaseLPPlayMusicList the same
 * header and list under the generic types, and both are null until they are set.
 */
package com.galsaza.action.lpmsdblib.bean.torraria;

import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.List;

/** The stored Torraria play list (source "Rhapsody"). */
public class TorrariaLPPlayMusicList extends BaseLPPlayMusicList {
    private TorrariaPlayHeader header;
    private List<TorrariaPlayItem> list;

    public TorrariaPlayHeader getHeader() {
        return header;
    }

    public void setHeader(TorrariaPlayHeader header) {
        this.header = header;
    }

    public List<TorrariaPlayItem> getList() {
        return list;
    }

    public void setList(List<TorrariaPlayItem> list) {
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
