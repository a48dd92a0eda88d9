package com.galsaza.model.menubar;

import java.io.Serializable;

/**
 * A device's feature bit masks as its status reports them: capability, play modes (plm_support)
 * and streaming services (streams), or its languages mask alone.
 */
public class MenuBarCapability implements Serializable {
    public long capability = 0;
    public long plmSupport = 0;
    public long streams = 0;
    public long languages = 0;

    public MenuBarCapability(long capability, long plmSupport, long streams) {
        this.capability = capability;
        this.plmSupport = plmSupport;
        this.streams = streams;
    }

    /** capability plus the second capability mask (cap1), read as the play-mode mask. */
    public MenuBarCapability(long capability, long cap1) {
        this(capability, cap1, 0);
    }

    public MenuBarCapability(long languages) {
        this.languages = languages;
    }
}
