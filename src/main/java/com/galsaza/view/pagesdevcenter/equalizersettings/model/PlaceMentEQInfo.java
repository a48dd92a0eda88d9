package com.galsaza.view.pagesdevcenter.equalizersettings.model;

/** A placement EQ choice: shown name and the command value sent to the speaker. */
public class PlaceMentEQInfo {
    public String name;
    public String eqcommand;

    public PlaceMentEQInfo(String name, String eqcommand) {
        this.name = name;
        this.eqcommand = eqcommand;
    }
}
