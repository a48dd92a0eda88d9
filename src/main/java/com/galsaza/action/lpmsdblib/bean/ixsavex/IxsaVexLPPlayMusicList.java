/*
 * Keeps an IxsaVex list as a plain LPPlayHeader and a list of LPPlayItem. The two overrides give
 * these unchanged to the base toLPPLayMusicList.
 */
package com.galsaza.action.lpmsdblib.bean.ixsavex;

import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.List;

/** The stored IxsaVex play list (source "IxsaVex"). */
public class IxsaVexLPPlayMusicList extends BaseLPPlayMusicList {
    private LPPlayHeader header;
    private List<LPPlayItem> list;

    public LPPlayHeader getHeader() {
        return header;
    }

    public void setHeader(LPPlayHeader header) {
        this.header = header;
    }

    public List<LPPlayItem> getList() {
        return list;
    }

    public void setList(List<LPPlayItem> list) {
        // The list is stored by reference; converting it copies the references into a new list but
        // shares the items.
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
