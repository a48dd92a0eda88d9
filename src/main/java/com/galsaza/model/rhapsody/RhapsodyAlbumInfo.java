/*
 * Builds AlbumInfo entries from the catalogue's tracks, albums, playlists and stations through
 * four convert overloads. Each copies names, ids and cover links and turns null strings into empty
 * ones.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.model.AlbumInfo;

/** A Torraria (Rhapsody API) track, album, playlist or station as an AlbumInfo, keeping the source object. */
public class RhapsodyAlbumInfo extends AlbumInfo {
    public String StationId = "";
    public String TrackId = "";
    public Album RhapsodyAlbum;
    public Tracks RhapsodyTracks;
    public Station RhapsodyStation;

    /**
     * Maps null to an empty string, so the fields copied through it hold no null.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    public static RhapsodyAlbumInfo convert(Tracks track, String sourceType) {
        RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
        info.RhapsodyTracks = track;
        info.sourceType = text(sourceType);
        // sourceType and the source object are set before this check, so a null track still yields
        // an info carrying the source type.
        if (track == null) return info;
        info.TrackId = text(track.id);
        info.id = info.TrackId;
        info.title = text(track.name);
        // artist and creator both get the artist name; with no artist both keep AlbumInfo's
        // defaults.
        if (track.artist != null) info.artist = info.creator = text(track.artist.name);
        if (track.album != null) {
            info.RhapsodyAlbum = track.album;
            info.album = text(track.album.name);
            if (track.album.images != null) info.albumArtURI = text(track.album.images.large);
        }
        // Multiplies by 1000L so the product is computed as a long: a duration of 245 becomes
        // 245000.
        info.duration = track.duration * 1000L;
        return info;
    }

    public static RhapsodyAlbumInfo convert(Album album) {
        RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
        info.RhapsodyAlbum = album;
        if (album == null) return info;
        info.id = text(album.id);
        info.title = info.album = text(album.name);
        if (album.artist != null) info.artist = info.creator = text(album.artist.name);
        if (album.images != null) info.albumArtURI = text(album.images.large);
        // songCount is the number of tracks listed in the album object, and is left unset when the
        // list is null.
        if (album.tracks != null) info.songCount = album.tracks.size();
        return info;
    }

    /**
     * Unlike the other overloads, this one keeps no source object and puts the description into
     * subtitle.
     */
    public static RhapsodyAlbumInfo convert(Playlists playlist) {
        RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
        if (playlist == null) return info;
        info.id = text(playlist.id);
        info.title = info.album = text(playlist.name);
        info.subtitle = text(playlist.description);
        return info;
    }

    public static RhapsodyAlbumInfo convert(Station station) {
        RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
        info.RhapsodyStation = station;
        if (station == null) return info;
        info.StationId = text(station.id);
        info.id = info.StationId;
        info.title = text(station.name);
        // The station's single artists string fills both artist and creator.
        info.artist = info.creator = text(station.artists);
        if (station.images != null) info.albumArtURI = text(station.images.large);
        return info;
    }
}
