package com.galsaza.model.deezer;

import com.galsaza.model.AlbumInfo;

public class DeezerAlbumInfo extends AlbumInfo {
    public int skiplimit = 0;
    public DeezerEntry deezerEntry = null;
}
