/*
 * Keeps an Amazon Music list with its header and items declared as the SDK's AmazonPlayHeader and
 * AmazonPlayItem rather than the base types. The two overrides return them unchanged to the base
 * toLPPLayMusicList, which builds the list to play.
 */
package com.galsaza.action.lpmsdblib.bean.amazonmusic;

import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayHeader;
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.List;

/** The stored Amazon Music play list (source "Prime"). */
public class AmazonMusicLPPlayMusicList extends BaseLPPlayMusicList {
    private AmazonPlayHeader header;
    private List<AmazonPlayItem> list;

    public AmazonPlayHeader getHeader() {
        return header;
    }

    public void setHeader(AmazonPlayHeader header) {
        this.header = header;
    }

    public List<AmazonPlayItem> getList() {
        return list;
    }

    public void setList(List<AmazonPlayItem> list) {
        this.list = list;
    }

    @Override
    protected LPPlayHeader playHeader() {
        return header;
    }

    @Override
    protected List<? extends LPPlayItem> playItems() {
        // A null list is allowed here, because the base conversion skips a null and produces an
        // empty item list.
        return list;
    }
}
