package com.galsaza.view.pagesmsccontent.deezer;

import com.galsaza.model.deezer.DeezerEntry;

/** The recommendations menu ("listen"): as the charts, its tracks open the recommended-tracks page. */
public class FragDeezerRecommendation extends FragDeezerCharts {

    @Override
    protected void openTracks(DeezerEntry target) {
        FragDeezerRecommandationTracks page = new FragDeezerRecommandationTracks();
        page.setShowHeader(true);
        page.setTitle(target.title);
        page.setRecommendationEntry(target);
        openPage(page);
    }
}
