package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import com.galsaza.model.DeviceItem;

import java.io.Serializable;

/**
 * What the EvnoNex voice pages are handed: the speaker, the container the next pages go into, and
 * where the flow was opened from (0 the music pager, 1 the setup wizard, 2 a page that finishes).
 */
public class EvnonexDataInfo implements Serializable {
    public DeviceItem deviceItem;
    public int frameId;
    public int fromAddr;

    public EvnonexDataInfo(int fromAddr) {
        this.fromAddr = fromAddr;
    }
}
