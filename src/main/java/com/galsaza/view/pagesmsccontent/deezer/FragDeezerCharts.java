/*
 * Routes the sections of a chart menu to their pages. The menu's title comes from the entry it was
 * given. Each tapped section is matched by its id to a tracks, albums, artists or play lists page,
 * which gets the section's title and entry and shows a header.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import com.galsaza.model.deezer.DeezerEntry;

/**
 * A menu of chart sections (a genre's too): tracks, albums, artists, play lists, under the entry's
 * title; a tap opens the section's page.
 */
public class FragDeezerCharts extends FragDeezerMyLibrary {
    /**
     * Starts empty so getPageTitle never returns null. A null entry in setEntry keeps the earlier
     * title.
     */
    private String title = "";

    @Override
    public void setEntry(DeezerEntry curr) {
        super.setEntry(curr);
        if (curr != null) title = curr.title;
    }

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected boolean openSection(DeezerEntry target) {
        // Ids are lowercased and matched by substring, in the order tracks, albums, artists, play
        // lists. For example, "Chart.Albums" becomes "chart.albums" and opens the albums grid. An
        // id with none of these opens nothing, yet true is still returned.
        String id = target.id.toLowerCase();
        if (id.contains("tracks")) {
            openTracks(target);
        } else if (id.contains("albums")) {
            FragDeezerAlbums page = new FragDeezerAlbums();
            page.setShowHeader(true);
            page.setTitle(target.title);
            page.setEntry(target);
            openPage(page);
        } else if (id.contains("artists")) {
            FragDeezerArtists page = new FragDeezerArtists();
            page.setShowHeader(true);
            page.setTitle(target.title);
            page.setEntry(target);
            openPage(page);
        } else if (id.contains("playlists")) {
            FragDeezerPlaylists page = new FragDeezerPlaylists();
            page.setShowHeader(true);
            page.setTitle(target.title);
            page.setEntry(target);
            openPage(page);
        }
        return true;
    }

    /**
     * Protected so the recommendations menu can open its own tracks page instead. Here the section
     * serves as both the current and the source entry.
     */
    protected void openTracks(DeezerEntry target) {
        FragDeezerTracks page = new FragDeezerTracks();
        page.setShowHeader(true);
        page.setTitle(target.title);
        page.setCurrentEntry(target);
        page.setSourceEntry(target);
        openPage(page);
    }
}
