package com.zentalia.lpmstidalui.page;

import android.view.View;

import java.util.Collections;

import com.galsaza.AudioPro.R;
import com.zentalia.baseui.FragmentNavigator;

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
    protected void initListeners() {
        super.initListeners();
        // the home page's search button opens the TIDAL search
        View search = getRootView().findViewById(R.id.btn_search);
        search.setVisibility(playItem == null ? View.VISIBLE : View.GONE);
        search.setOnClickListener(v -> FragmentNavigator.addFragment(this, new FragTidalSearch(), true));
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
