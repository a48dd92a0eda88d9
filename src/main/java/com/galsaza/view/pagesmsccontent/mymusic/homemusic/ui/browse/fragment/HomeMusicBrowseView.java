/*
 * Contract for a pager page in home-music browsing: the page loads its data when asked and accepts
 * a search query.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment;

import com.zentalia.wiimu.common.app.fragment.adapter.FragmentAdapter;

public interface HomeMusicBrowseView extends FragmentAdapter.PageItem {

    void loadData();

    abstract class BrowseViewDefaults {
        public static void applySearch(HomeMusicBrowseView view, String query) {
        }
    }

    void search(String query);

}
