package com.galsaza.view.pagesmsccontent.deezer;

import com.galsaza.model.deezer.DeezerEntry;

/** A grid of albums (the library's or an artist's); a tapped album opens its page. */
public class FragDeezerAlbums extends FragDeezerPlaylists {

    @Override
    protected void openEntry(DeezerEntry entry) {
        FragDeezerAlbumDetail frag = new FragDeezerAlbumDetail();
        frag.setAlbumEntry(entry);
        openPage(frag);
    }
}
