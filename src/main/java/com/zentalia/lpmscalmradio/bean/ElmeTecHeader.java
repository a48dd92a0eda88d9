package com.zentalia.lpmscalmradio.bean;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;

/**
 * Header of a Calm Radio list; layoutType tells how its section is drawn (Video, Gallery, ...).
 */
public class ElmeTecHeader extends LPPlayHeader {
    private String layoutType;
    // The list of the channels played last.
    private boolean playedChannels;

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public boolean isPlayedChannels() {
        return playedChannels;
    }

    public void setPlayedChannels(boolean playedChannels) {
        this.playedChannels = playedChannels;
    }
}
