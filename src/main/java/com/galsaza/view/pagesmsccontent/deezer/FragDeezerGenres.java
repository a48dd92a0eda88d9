package com.galsaza.view.pagesmsccontent.deezer;

import com.galsaza.model.deezer.DeezerEntry;

/** The list of genres; a tapped genre opens the menu of its chart sections. */
public class FragDeezerGenres extends FragDeezerCharts {

    @Override
    protected boolean openSection(DeezerEntry target) {
        FragDeezerCharts page = new FragDeezerCharts();
        page.setEntry(target);
        openPage(page);
        return true;
    }
}
