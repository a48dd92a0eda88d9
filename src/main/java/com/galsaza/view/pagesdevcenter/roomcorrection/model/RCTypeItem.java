package com.galsaza.view.pagesdevcenter.roomcorrection.model;

/** One choice of the room-correction type dialog: title, explanation, and whether it is the selected one. */
public class RCTypeItem {
    public String title = "";
    public String subTitle = "";
    public Boolean isSelected = false;

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }
}
