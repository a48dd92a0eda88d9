package com.zentalia.linkplayradio.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

/**
 * One station of the vendor's internet radio; searchUrl is the address the speaker plays it from.
 */
public class ZentaliaRadioPlayItem extends LPPlayItem {
    private String searchUrl;

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }
}
