/*
 * A Tidal track item with playlist fields: uuid, last update, type and public flag.
 */
package com.galsaza.model.tidal;

public class TiDalPlaylistsTracksItem extends TiDalTracksBaseItem {
    public String uuid = "";
    public String lastUpdated = "";
    public String mtype = "";
    public boolean publicPlaylist = false;
}
