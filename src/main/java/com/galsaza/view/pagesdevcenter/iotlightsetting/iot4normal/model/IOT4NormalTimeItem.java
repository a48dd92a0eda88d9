/*
 * Holds one time row of the light's time switch list. The text fields start empty rather than
 * null, and the inherited type, 0 or 2 for time rows, picks this layout.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

/**
 * A time row: a title, a description and an on/off switch.
 */
public class IOT4NormalTimeItem extends IOT4NormalTimeLightSwitchItem {
    private String title = "";
    private String description = "";
    /**
     * Switch state; false until set, as the light setting page does when its switch flips.
     */
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
