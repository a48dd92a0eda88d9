package com.galsaza.view.pagesdevcenter.equalizersettings.model;

import java.util.List;

/** The speaker's EQ list (JSON): preset and custom EQ names. */
public class EQList {
    private List<String> presets;
    private List<String> customs;

    public List<String> getPresets() {
        return presets;
    }

    public List<String> getCustoms() {
        return customs;
    }

    public void setCustoms(List<String> customs) {
        this.customs = customs;
    }
}
