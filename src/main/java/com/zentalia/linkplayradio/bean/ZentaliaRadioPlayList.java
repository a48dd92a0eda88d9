package com.zentalia.linkplayradio.bean;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.List;

import radio.core.ZentaliaRadioManager;

/** The station list of the vendor's internet radio as the service sends it. */
public class ZentaliaRadioPlayList {
    private String title;
    private List<ZentaliaRadioPlayItem> list;

    /** The stations as a "Zentalia Radio" play list with the radio account. */
    public LPPlayMusicList getLPPlayMusicList() {
        LPPlayMusicList musicList = new LPPlayMusicList();
        LPPlayHeader header = new LPPlayHeader();
        header.setHeadTitle(title);
        header.setMediaSource("Zentalia Radio");
        musicList.setHeader(header);
        musicList.setList(list == null ? new ArrayList<LPPlayItem>() : new ArrayList<LPPlayItem>(list));
        musicList.setAccount(ZentaliaRadioManager.getInstance().createAccount());
        return musicList;
    }
}
