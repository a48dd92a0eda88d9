package com.galsaza.view.pagesmsccontent.tidal.genres;

import com.galsaza.view.pagesmsccontent.tidal.rising.FragTabRisingGridViewTracks;

import java.util.List;

/**
 * The "More" page of a genre's play lists or albums: the same tabbed grid as the Rising page,
 * fetched from the "genres" section.
 */
public class FragTabGenresGridViewTracks extends FragTabRisingGridViewTracks {

    public FragTabGenresGridViewTracks() {
        section = "genres";
    }

    /** Must be called before the view is created; see setMainItems. */
    public void setGenreData(List items, String title, String type) {
        setMainItems(items, title, type);
    }
}
