package search;

import media.MediaItem;

/** A track found by the search: a media item with its artist's name. */
public class TrackItem extends MediaItem {
    public String artistName = "";
}
