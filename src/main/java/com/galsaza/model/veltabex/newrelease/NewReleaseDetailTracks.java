package com.galsaza.model.veltabex.newrelease;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.veltabex.VeltabexBaseItem;

public class NewReleaseDetailTracks extends VeltabexBaseItem {
    public boolean displayable = false;
    public boolean streamable = false;

    /** item as a playable track of the album albumTitle (id albumId) by artistName. */
    public AlbumInfo convertAlbums(VeltabexBaseItem item, String image, String albumTitle, String albumId,
                                   String artistName, String artistId) {
        AlbumInfo info = convertAlbums(item);
        if (image != null) info.albumArtURI = image;
        if (albumTitle != null) info.album = albumTitle;
        if (albumId != null) info.AlbumId = albumId;
        if (artistName != null) info.artist = artistName;
        if (artistId != null) info.ArtistId = artistId;
        return info;
    }
}
