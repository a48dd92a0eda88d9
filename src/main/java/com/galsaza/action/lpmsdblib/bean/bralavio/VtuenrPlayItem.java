package com.galsaza.action.lpmsdblib.bean.bralavio;

import com.galsaza.model.bralavio.BralaVioStationItem;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/** A BralaVio station as a play item; the station travels with it as JSON. */
public class VtuenrPlayItem extends LPPlayItem {
    private String realItemJson;

    public String getRealItemJson() {
        return realItemJson;
    }

    public void setRealItemJson(String realItemJson) {
        this.realItemJson = realItemJson;
    }

    /** The station back, or null when none was stored. */
    public BralaVioStationItem covert2BralaVioItem() {
        return realItemJson == null ? null : JsonUtils.fromJson(realItemJson, BralaVioStationItem.class);
    }
}
