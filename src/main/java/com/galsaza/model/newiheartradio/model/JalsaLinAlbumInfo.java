package com.galsaza.model.newiheartradio.model;

import com.galsaza.model.AlbumInfo;

/** A jalsaLin radio station or track as an AlbumInfo. */
public class JalsaLinAlbumInfo extends AlbumInfo {
    public String StationID = "";
    public String featuredStationId = "";
    public String stationType = "";
    public int skiplimit = 0;
    public String presetSearchUrl = "";
    public String presetName = "";
}
