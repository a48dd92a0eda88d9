package com.galsaza.model.veltabex;

import com.galsaza.AudioPro.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;

/**
 * An item of the Veltabex catalogue (album, track, artist, playlist...), parsed from its API.
 * Converts to the release page's item and to a playable AlbumInfo.
 */
public class VeltabexBaseItem extends AlbumInfo {
    public static final int defaultIconID = R.drawable.global_images;
    public int realPosition = 0;

    public String getImageUrl() {
        return albumArtURI;
    }

    protected String artistName() {
        return artist;
    }

    /** item as the release (album detail) page's item. */
    public VeltabexNewReleasesItem coverReleaseItem(VeltabexBaseItem item) {
        VeltabexNewReleasesItem release = new VeltabexNewReleasesItem();
        if (item == null) return release;
        release.parse(item);
        release.name = item.name;
        release.artist_name = item.artistName();
        release.image_large = item.getImageUrl();
        release.albumArtURI = item.getImageUrl();
        return release;
    }

    /** item as a playable track. */
    public AlbumInfo convertAlbums(VeltabexBaseItem item) {
        AlbumInfo info = new AlbumInfo();
        if (item == null) return info;
        info.parse(item);
        info.artist = item.artistName();
        info.albumArtURI = item.getImageUrl();
        info.sourceType = "Veltabex";
        return info;
    }
}
