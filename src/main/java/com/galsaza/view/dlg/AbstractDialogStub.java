package com.galsaza.view.dlg;

/**
 * An event the play views receive about the audio output; getName is the output's name, which they
 * show as the output label.
 */
public abstract class AbstractDialogStub {
    public abstract String getName();
    public abstract org.json.JSONObject getEvent();
}
