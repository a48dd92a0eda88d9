package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.ContentUris;
import android.net.Uri;

import com.galsaza.model.AlbumInfo;

import org.lanvalia.mediaserver.MediaServerConfig;

/**
 * Covers of the phone's own music: an album's art is the media store's album-art URI for its
 * album_id, and a cover file kept on the phone is offered to speakers through the phone's media
 * server. currentMode and currentDisplayMode hold the list mode the local-music adapters last set
 * (0 songs, 1 artists, 2 albums, 3 folders).
 */
public final class AlbumArtHelper {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    public static int currentMode;
    public static int currentDisplayMode;

    private AlbumArtHelper() {
    }

    /** The media store's cover of the album; "" for null. */
    public static String getAlbumArtUri(AlbumInfo album) {
        return album == null ? "" : ContentUris.withAppendedId(ALBUM_ART, album.album_id).toString();
    }

    public static String resolveAlbumArtUri(AlbumInfo album) {
        return getAlbumArtUri(album);
    }

    public static String getArtUri(AlbumInfo album) {
        return getAlbumArtUri(album);
    }

    /** The address a speaker fetches a cover file kept on the phone at, from the phone's media server. */
    public static String buildAlbumArtUrl(String ip, String filePath) {
        return "http://" + ip + ":" + MediaServerConfig.port + (filePath.startsWith("/") ? "" : "/") + filePath;
    }
}
