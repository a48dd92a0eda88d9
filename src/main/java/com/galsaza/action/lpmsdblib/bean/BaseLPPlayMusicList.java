package com.galsaza.action.lpmsdblib.bean;

import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.List;

/**
 * A play list as stored with a favorite or recent entry (ContentBean.musicItemData): each source
 * has its subclass, whose header and items keep the source's own types through the JSON round
 * trip (PlayMusicListFactory.parseMusicList). toLPPLayMusicList gives the list to play.
 */
public abstract class BaseLPPlayMusicList {
    private LPAccount account;
    private int index;

    public LPAccount getAccount() {
        return account;
    }

    public void setAccount(LPAccount account) {
        this.account = account;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    protected abstract LPPlayHeader playHeader();

    protected abstract List<? extends LPPlayItem> playItems();

    public LPPlayMusicList toLPPLayMusicList() {
        LPPlayMusicList musicList = new LPPlayMusicList();
        musicList.setHeader(playHeader());
        List<LPPlayItem> items = new ArrayList<>();
        if (playItems() != null) {
            items.addAll(playItems());
        }
        musicList.setList(items);
        musicList.setAccount(account);
        musicList.setIndex(index);
        return musicList;
    }
}
