package com.galsaza.view.pagesdevcenter.equalizersettings.model;

/** EQ kinds; ename is the plugin name the speaker reports as pluginURI. */
public enum EQType {
    _10band("10band"),
    _PEQ("PEQ"),
    _NewPEQ("NewPEQ");

    private final String ename;

    EQType(String ename) {
        this.ename = ename;
    }

    public String getEname() {
        return ename;
    }
}
