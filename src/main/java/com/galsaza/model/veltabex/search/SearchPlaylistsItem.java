/*
 * One playlist from a search. The owner's name stands in for the artist name, element 0 of
 * image_300 for the image, and the playlist always plays as type 1. covert turns an entry into the
 * playlist page's item.
 */
package com.galsaza.model.veltabex.search;

import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.VeltabexPlaylistItem;

public class SearchPlaylistsItem extends VeltabexBaseItem {
    public String owner_name = "";
    public String tracks_count = "";
    public String[] image_300 = new String[0];
    public int local_type = 0;

    @Override
    public String getImageUrl() {
        // An empty or null array falls back to the base URL; otherwise element 0 is returned even
        // if it is null or empty.
        return image_300 == null || image_300.length == 0 ? super.getImageUrl() : image_300[0];
    }

    @Override
    protected String artistName() {
        return owner_name == null || owner_name.isEmpty() ? super.artistName() : owner_name;
    }

    /** item as the playlist page's item. */
    public VeltabexPlaylistItem covert(SearchPlaylistsItem item) {
        VeltabexPlaylistItem playlist = new VeltabexPlaylistItem();
        // covert reads only its argument, never this, so any instance can convert any entry. A
        // null argument returns a new, unfilled playlist item.
        if (item == null) return playlist;
        playlist.parse(item);
        // These assignments run after parse, so they win over whatever parse set for the same
        // fields.
        playlist.name = item.name;
        playlist.owner_name = item.owner_name;
        playlist.tracks_count = item.tracks_count;
        // The array reference is assigned, so both items share one array.
        playlist.image_large = item.image_300;
        return playlist;
    }

    @Override
    protected int playItemType() {
        return 1;
    }
}
