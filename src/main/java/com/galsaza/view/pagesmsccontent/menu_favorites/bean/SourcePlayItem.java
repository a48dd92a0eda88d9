package com.galsaza.view.pagesmsccontent.menu_favorites.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

/** A music service entry of the favorites page: its source id and whether it is picked for display. */
public class SourcePlayItem extends LPPlayItem {
    private String source;
    private boolean checked;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
