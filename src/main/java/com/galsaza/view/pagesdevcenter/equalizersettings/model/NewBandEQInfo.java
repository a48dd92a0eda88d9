package com.galsaza.view.pagesdevcenter.equalizersettings.model;

/** Reply of the speaker's EQ band query (JSON): plugin, on/off state and preset name. */
public class NewBandEQInfo {
    private String pluginURI;
    private String EQStat;
    private String Name;

    public String getPluginURI() {
        return pluginURI;
    }

    public String getEQStat() {
        return EQStat;
    }

    public String getName() {
        return Name;
    }
}
