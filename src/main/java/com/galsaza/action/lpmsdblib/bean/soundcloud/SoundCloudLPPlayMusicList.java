/*
 * Keeps a SoundCloud list with its header declared as SoundCloudHeader and its items as
 * SoundVelteFenItem rather than the base types. The overrides return them unchanged to the base
 * toLPPLayMusicList.
 */
package com.galsaza.action.lpmsdblib.bean.soundcloud;

import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.zentalia.lpmssoundcloud.bean.SoundCloudHeader;
import com.zentalia.lpmssoundcloud.bean.SoundVelteFenItem;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.List;

/** The stored SoundCloud play list (source "SoundCloud"). */
public class SoundCloudLPPlayMusicList extends BaseLPPlayMusicList {
    private SoundCloudHeader header;
    private List<SoundVelteFenItem> list;

    public SoundCloudHeader getHeader() {
        return header;
    }

    public void setHeader(SoundCloudHeader header) {
        this.header = header;
    }

    public List<SoundVelteFenItem> getList() {
        return list;
    }

    public void setList(List<SoundVelteFenItem> list) {
        this.list = list;
    }

    @Override
    protected LPPlayHeader playHeader() {
        return header;
    }

    @Override
    protected List<? extends LPPlayItem> playItems() {
        // A null list is allowed; converting it gives an empty item list, while a non-null list
        // has its item references copied into a new list.
        return list;
    }
}
