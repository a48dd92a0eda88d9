package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import com.galsaza.view.pagesmsccontent.tidal.rising.FragTabRisingGridViewTracks;

import java.util.List;

/**
 * The "More" page of a What's New section of play lists or albums: the same tabbed grid as the
 * Rising page, fetched from the "featured" section.
 */
public class FragTabWhatsNewGridViewTracks extends FragTabRisingGridViewTracks {

    public FragTabWhatsNewGridViewTracks() {
        section = "featured";
    }

    /** Must be called before the view is created; see setMainItems. */
    public void setGridItems(List items, String title, String type) {
        setMainItems(items, title, type);
    }
}
