/*
 * Callback interface that hands over a container item for bookmarking.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment;

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;

public interface BookmarkListener {
    void onBookmark(ContainerItem browseItem);
}
