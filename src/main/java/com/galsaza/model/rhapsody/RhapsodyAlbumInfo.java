package com.galsaza.model.rhapsody;

import com.galsaza.model.AlbumInfo;

public class RhapsodyAlbumInfo extends AlbumInfo {
    public String StationId = "";
    public String TrackId = "";
    public Album RhapsodyAlbum = null;
    public Tracks RhapsodyTracks = null;
    public Station RhapsodyStation = null;
}
