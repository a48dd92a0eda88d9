package com.galsaza.view.pagesmsccenter;

/**
 * The play control of the older layout (AppConfig.isNewPlayControlEnabled off): the same control as
 * NewPlayControlFragment, which FragMenuContentCT tells apart by type; updatePlayView redraws it.
 */
public class PlayControlFragment extends NewPlayControlFragment {

    public void updatePlayView() {
        refreshAllViews();
    }
}
