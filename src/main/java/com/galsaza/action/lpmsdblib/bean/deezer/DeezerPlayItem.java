package com.galsaza.action.lpmsdblib.bean.deezer;

import com.galsaza.model.deezer.DeezerEntry;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/** A Deezer play item; the entry it was made from travels with it as JSON (DeezerEntry.covert2DeezerPlayItem). */
public class DeezerPlayItem extends LPPlayItem {
    private String realItemJson;

    public String getRealItemJson() {
        return realItemJson;
    }

    public void setRealItemJson(String realItemJson) {
        this.realItemJson = realItemJson;
    }

    /** The entry back; an empty one when none was stored. */
    public DeezerEntry covert2DeezerEntry() {
        DeezerEntry entry = realItemJson == null ? null : JsonUtils.fromJson(realItemJson, DeezerEntry.class);
        return entry != null ? entry : new DeezerEntry();
    }
}
