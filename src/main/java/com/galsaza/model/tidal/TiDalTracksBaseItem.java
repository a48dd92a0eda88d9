/*
 * A Tidal track as an AlbumInfo with streaming, release, cover and popularity fields. Two static
 * helpers move data between it and a plain AlbumInfo through AlbumInfo.parse.
 */
package com.galsaza.model.tidal;

import com.galsaza.model.AlbumInfo;

public class TiDalTracksBaseItem extends AlbumInfo {
    public boolean bCreateNewPlaylist = false;
    public boolean streamReady = false;
    public String streamStartDate = "";
    public boolean allowStreaming = false;
    public boolean premiumStreamingOnly = false;
    public int volumeNumber = 0;
    public String releaseDate = "";
    public String copyright = "";
    public String typeAlbum = "";
    public String version = "";
    public String url = "";
    public String cover = "";
    public String typeArtist = "";
    public int popularity = 0;
    public String Type_Description = "";

    /** A Tidal item holding the fields of info. */
    public static TiDalTracksBaseItem covert2TracksBaseItem(AlbumInfo info) {
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item.parse(info);
        return item;
    }

    /** A plain AlbumInfo holding the shared fields of item. */
    public static AlbumInfo covert2AlbumInfo(TiDalTracksBaseItem item) {
        AlbumInfo info = new AlbumInfo();
        // The result is a plain AlbumInfo, not the Tidal subclass, so code that checks for
        // TiDalTracksBaseItem will not match it.
        info.parse(item);
        return info;
    }
}
