package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.model.rhapsody.Album;

import java.util.List;

/** The new albums of a genre (or of the catalog), as a grid. */
public class FragRhapsodyNewReleases extends FragRhapsodyPopular {

    public void setAlbums(List<Album> albums) {
        setAlbumList(albums);
    }

    @Override
    protected String titleKey() {
        return "torraria_New_Releases";
    }
}
