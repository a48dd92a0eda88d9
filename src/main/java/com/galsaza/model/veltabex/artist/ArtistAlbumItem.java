/*
 * An artist's album list, held as ArtistAlbumTracks entries and starting empty.
 */
package com.galsaza.model.veltabex.artist;

import java.util.List;
import java.util.ArrayList;

import java.io.Serializable;

public class ArtistAlbumItem implements Serializable {
    public List<ArtistAlbumTracks> mArtistAlbumTrackses = new ArrayList<>();
}
