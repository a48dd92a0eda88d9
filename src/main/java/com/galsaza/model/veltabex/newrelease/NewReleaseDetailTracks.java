/*
 * A track of a release page whose displayable and streamable flags come from its data. Two helpers
 * use the release's cover, artist and album in place of the track's own.
 */
package com.galsaza.model.veltabex.newrelease;

import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.veltabex.VeltabexBaseItem;

public class NewReleaseDetailTracks extends VeltabexBaseItem {
    public boolean displayable = false;
    public boolean streamable = false;
    public String version = "";
    public String performer_name = "";
    public String work_composer = "";
    public String cd = "";
    public String track_number = "";

    /** item as a playable track of the album albumTitle (id albumId) by artistName. */
    public AlbumInfo convertAlbums(VeltabexBaseItem item, String image, String albumTitle, String albumId,
                                   String artistName, String artistId) {
        // Builds from item, not from this track, then overrides each field whose argument is
        // non-null; a null argument keeps what item gave.
        AlbumInfo info = convertAlbums(item);
        if (image != null) info.albumArtURI = image;
        if (albumTitle != null) info.album = albumTitle;
        if (albumId != null) info.AlbumId = albumId;
        if (artistName != null) info.artist = artistName;
        if (artistId != null) info.ArtistId = artistId;
        return info;
    }

    @Override
    public boolean displayable() {
        // Overrides the base, which always answers true, with the parsed flag, which defaults to
        // false.
        return displayable;
    }

    @Override
    public boolean streamable() {
        return streamable;
    }

    /** The track as a play list entry of its release (cover, artist and album given by the release). */
    public VeltabexPlayItem covert2PlayItem(String cover, String artistName, String artistId, String albumTitle, String albumId) {
        // The base play item is built first, then cover, artist and album are set unconditionally,
        // so a null argument clears the value. The stored JSON still holds the track's own fields.
        VeltabexPlayItem playItem = covert2PlayItem();
        playItem.setTrackImage(cover);
        playItem.setTrackArtist(artistName);
        playItem.setArtistId(artistId);
        playItem.setAlbumName(albumTitle);
        playItem.setAlbumId(albumId);
        return playItem;
    }
}
