package com.zentalia.lpmscalmradio.bean;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;

/**
 * Header of a Calm Radio list; layoutType tells how its section is drawn (Video, Gallery, ...).
 */
public class ElmeTecHeader extends LPPlayHeader {
    private String layoutType;

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }
}
