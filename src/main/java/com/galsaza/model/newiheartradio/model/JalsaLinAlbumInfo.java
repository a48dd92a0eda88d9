package com.galsaza.model.newiheartradio.model;

import com.galsaza.model.AlbumInfo;

public class JalsaLinAlbumInfo extends AlbumInfo {
    public String StationID = "";
    public String featuredStationId = "";
    public String stationType = "";
    public int skiplimit = 0;
    public String presetSearchUrl = "";
}
