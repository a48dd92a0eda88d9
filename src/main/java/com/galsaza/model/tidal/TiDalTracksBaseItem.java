package com.galsaza.model.tidal;

import com.galsaza.model.AlbumInfo;

public class TiDalTracksBaseItem extends AlbumInfo {
    public boolean bCreateNewPlaylist = false;
    public String streamReady = "";
    public String streamStartDate = "";
    public String allowStreaming = "";
    public String premiumStreamingOnly = "";
    public String volumeNumber = "";
    public String releaseDate = "";
    public String copyright = "";
    public String typeAlbum = "";
    public String version = "";
    public String url = "";
    public String cover = "";
    public String typeArtist = "";
    public String popularity = "";
    public String Type_Description = "";
}
