/*
 * Copies a device's uuid and current AlbumInfo into flat fields that the getters read. With no
 * album info, the text fields stay empty and songid stays 0. The constructor never fills primeid,
 * iheartid or stationType.
 */
package com.galsaza.model.playviewmore;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import java.io.Serializable;

public class PlayMoreInfo implements Serializable {
    public AlbumInfo albumInfo = null;
    public String primeid = "";
    public String artistid = "";
    public String albumid = "";
    public String title = "";
    public String artist = "";
    public String album = "";
    public long songid = 0;
    public String iheartid = "";
    public String stationType = "";
    public String uuid = "";

    /** What device plays now, for its "more" menu. */
    public PlayMoreInfo(DeviceItem device) {
        // device and its devInfoExt must be non-null. albumInfo itself may be null.
        uuid = device.uuid;
        albumInfo = device.devInfoExt.albumInfo;
        if (albumInfo != null) {
            title = albumInfo.title;
            artist = albumInfo.artist;
            album = albumInfo.album;
            artistid = albumInfo.ArtistId;
            albumid = albumInfo.AlbumId;
            // the track's id in its service, which the menu's service actions name (where it is a number)
            String id = albumInfo.getRealSongId();
            // Only ids of 1 to 18 digits are parsed, which keeps the value within a long. "12345"
            // gives 12345, while "abc", "" or a 19-digit id give 0. The id must not be null.
            songid = id.matches("[0-9]{1,18}") ? Long.parseLong(id) : 0;
        }
    }

    public AlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    public String getPrimeid() {
        return primeid;
    }

    public String getArtistid() {
        return artistid;
    }

    public String getAlbumid() {
        return albumid;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public long getSongid() {
        return songid;
    }

    public String getIheartid() {
        return iheartid;
    }

    public String getStationType() {
        return stationType;
    }

    public String getUuid() {
        return uuid;
    }
}
