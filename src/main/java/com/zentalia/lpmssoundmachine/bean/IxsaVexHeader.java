package com.zentalia.lpmssoundmachine.bean;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * Header of a SoundMachine list; the page read next when the list has pages.
 */
public class IxsaVexHeader extends LPPlayHeader {
    // Next page to read; 0 when the list has no pages.
    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /** A copy by a JSON round trip, so changes to it leave this header alone. */
    public IxsaVexHeader clone() {
        return JsonUtils.fromJson(JsonUtils.toJson(this), IxsaVexHeader.class);
    }
}
