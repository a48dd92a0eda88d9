/*
 * An AlbumInfo with one extra count, skiplimit, starting at zero.
 */
package com.galsaza.model.spotify;

import com.galsaza.model.AlbumInfo;

public class SpotifyAlbumInfo extends AlbumInfo {
    public int skiplimit = 0;
}
