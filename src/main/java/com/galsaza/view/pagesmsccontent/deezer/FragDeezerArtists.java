package com.galsaza.view.pagesmsccontent.deezer;

import com.galsaza.model.deezer.DeezerEntry;

/** A grid of artists (the library's or similar ones); a tapped artist opens its page. */
public class FragDeezerArtists extends FragDeezerPlaylists {

    @Override
    protected void openEntry(DeezerEntry entry) {
        FragDeezerArtistDetail frag = new FragDeezerArtistDetail();
        frag.setArtistEntry(entry);
        openPage(frag);
    }
}
