package com.galsaza.view.pagesmsccontent.tidal.discovery;

import com.galsaza.view.pagesmsccontent.tidal.rising.FragTabRisingGridViewTracks;

import java.util.List;

/**
 * The "More" page of the Discovery play lists or albums: the same tabbed grid as the Rising page,
 * fetched from the "discovery" section.
 */
public class FragTabDiscoveryGridViewTracks extends FragTabRisingGridViewTracks {

    public FragTabDiscoveryGridViewTracks() {
        section = "discovery";
    }

    /** Must be called before the view is created; see setMainItems. */
    public void setDiscoveryInfo(List items, String title, String type) {
        setMainItems(items, title, type);
    }
}
