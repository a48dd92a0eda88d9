package com.zentalia.lpmstidalui.page;

import java.util.Collections;

import com.zentalia.lpmstidal.LPMSTidalManager;
import com.zentalia.lpmstidalui.utils.TidalPageData;

/**
 * A TIDAL browse page: without an item the home page (its shortcuts), else the sections of the
 * item's path.
 */
public class FragTidalIndex extends FragTidalPage {
    @Override
    protected String getTitle() {
        return playItem == null ? "TIDAL" : playItem.getTrackName();
    }

    @Override
    protected void loadData() {
        if (playItem == null) {
            showSections(Collections.singletonList(TidalPageData.getHomeMusicList()));
            return;
        }
        showLoadingView();
        LPMSTidalManager.getInstance().loadMultipleData(playItem, getActivity(), sectionsCallback());
    }
}
