/*
 * Holds a stored TuneIn play list in the TuneIn SDK's own TuneInHeader and TuneInPlayItem types,
 * which the getters return as they are. BaseLPPlayMusicList is given the list through playHeader
 * and playItems, which return these same fields, so setting them through the setters is all the
 * base needs.
 */
package com.galsaza.action.lpmsdblib.bean.tunein;

import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.zentalia.linkplaytuneinsdk.bean.TuneInHeader;
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.List;

/** The stored TuneIn play list (source "newTuneIn"). */
public class TuneInLPPlayMusicList extends BaseLPPlayMusicList {
    private TuneInHeader header;
    private List<TuneInPlayItem> list;

    public TuneInHeader getHeader() {
        return header;
    }

    public void setHeader(TuneInHeader header) {
        this.header = header;
    }

    public List<TuneInPlayItem> getList() {
        return list;
    }

    public void setList(List<TuneInPlayItem> list) {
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
