package com.zentalia.lpmspandora.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

/**
 * One Pandora entry: a station (stationToken), the user's own station list entry, the shuffle
 * ("QuickMix") station, or a search result.
 */
public class LPPandoraPlayItem extends LPPlayItem {
    private String stationToken;
    private boolean isMyStation;
    private boolean isQuickMix;
    private boolean isSearchItem;

    public String getStationToken() {
        return stationToken;
    }

    public void setStationToken(String stationToken) {
        this.stationToken = stationToken;
    }

    public boolean isMyStation() {
        return isMyStation;
    }

    public void setMyStation(boolean myStation) {
        isMyStation = myStation;
    }

    public boolean isQuickMix() {
        return isQuickMix;
    }

    public void setQuickMix(boolean quickMix) {
        isQuickMix = quickMix;
    }

    public boolean isSearchItem() {
        return isSearchItem;
    }

    public void setSearchItem(boolean searchItem) {
        isSearchItem = searchItem;
    }
}
