package com.galsaza.model.menubar;

import java.io.Serializable;

/**
 * A device's feature bit masks as its status reports them: capability, play modes (plm_support)
 * and streaming services (streams), or its languages mask alone.
 */
public class MenuBarCapability implements Serializable {
    public int capability = 0;
    public int plmSupport = 0;
    public int streams = 0;
    public int languages = 0;

    public MenuBarCapability(int capability, int plmSupport, int streams) {
        this.capability = capability;
        this.plmSupport = plmSupport;
        this.streams = streams;
    }

    /** capability plus the second capability mask (cap1), read as the play-mode mask. */
    public MenuBarCapability(int capability, int cap1) {
        this(capability, cap1, 0);
    }

    public MenuBarCapability(int languages) {
        this.languages = languages;
    }
}
