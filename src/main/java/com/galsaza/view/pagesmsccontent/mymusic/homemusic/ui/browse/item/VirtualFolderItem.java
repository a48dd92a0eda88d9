package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item;

import java.io.Serializable;

/**
 * A fixed entry of the home music share list that is no server folder (such as the bookmarks):
 * an icon and a title.
 */
public class VirtualFolderItem implements Serializable {
    private final int iconResId;
    private final String title;

    public VirtualFolderItem(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }
}
