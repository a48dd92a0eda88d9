package com.zentalia.lpmdpkit.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A play list as the music sources hand it to the player: its header, its items, the account it
 * was fetched with and the index of the item to start from.
 */
public class LPPlayMusicList {
    private LPPlayHeader header;
    private List<LPPlayItem> list = new ArrayList<>();
    private LPAccount account;
    private int index;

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
        this.list = list;
    }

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
}
