/*
 * Serializable value that pairs an icon resource with a folder path; its title is the folder's
 * name.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item;

import java.io.Serializable;

import smbshare.FolderPathItem;

public class SharedFolderItem implements Serializable {

    private final FolderPathItem mFolder;
    private int mIconResId;

    public SharedFolderItem(int iconResId, FolderPathItem dirName) {
        mIconResId = iconResId;
        mFolder = dirName;
    }

    public FolderPathItem getFolder() {
        return mFolder;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getTitle() {
        // Throws NullPointerException if the folder passed to the constructor was null.
        return mFolder.getName();
    }

}
