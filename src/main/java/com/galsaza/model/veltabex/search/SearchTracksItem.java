/*
 * One track from a search. Its album image and album artist name replace the base image URL and
 * artist name when non-empty. It keeps the base item's play type. SearchResult.getData adds a
 * search URL and the track's position when it lists tracks.
 */
package com.galsaza.model.veltabex.search;

import com.galsaza.model.veltabex.VeltabexBaseItem;
import java.util.ArrayList;
import java.util.List;

public class SearchTracksItem extends VeltabexBaseItem {
    public String album_artist_name = "";
    public String album_artist_id = "";
    public String album_image_large = "";
    public boolean displayable = false;
    public int local_type = 0;
    public List<Integer> album_genre_path = new ArrayList<>();

    @Override
    public String getImageUrl() {
        return album_image_large == null || album_image_large.isEmpty() ? super.getImageUrl() : album_image_large;
    }

    @Override
    protected String artistName() {
        return album_artist_name == null || album_artist_name.isEmpty() ? super.artistName() : album_artist_name;
    }
}
