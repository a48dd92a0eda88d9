package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.model.DeviceItem;

import java.io.Serializable;

/**
 * What a voice-assistant login page is handed (as the "data_info" argument): the speaker, the
 * container the next pages go into, and the page type.
 */
public class DataInfo implements Serializable {
    public DeviceItem deviceItem;
    public int frameId;
    public int type;
}
