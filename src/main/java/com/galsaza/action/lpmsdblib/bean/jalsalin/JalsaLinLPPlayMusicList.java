/*
 * Keeps a jalsaLin list whose items are declared as LPiHeartPlayItem, so each item keeps its JSON,
 * name and radio flag. The header stays a plain LPPlayHeader, and both go to the base
 * toLPPLayMusicList.
 */
package com.galsaza.action.lpmsdblib.bean.jalsalin;

import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.List;

/** The stored jalsaLin play list (source "jalsaLin"). */
public class JalsaLinLPPlayMusicList extends BaseLPPlayMusicList {
    private LPPlayHeader header;
    private List<LPiHeartPlayItem> list;

    public LPPlayHeader getHeader() {
        return header;
    }

    public void setHeader(LPPlayHeader header) {
        this.header = header;
    }

    public List<LPiHeartPlayItem> getList() {
        return list;
    }

    public void setList(List<LPiHeartPlayItem> list) {
        this.list = list;
    }

    @Override
    protected LPPlayHeader playHeader() {
        return header;
    }

    @Override
    protected List<? extends LPPlayItem> playItems() {
        // A null list gives an empty item list when converted.
        return list;
    }
}
