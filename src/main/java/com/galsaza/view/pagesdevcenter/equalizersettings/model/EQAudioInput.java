package com.galsaza.view.pagesdevcenter.equalizersettings.model;

/** An audio input row of the per-source EQ page. */
public class EQAudioInput {
    public String displayname;
    public String eqname;
    public String realname;
}
