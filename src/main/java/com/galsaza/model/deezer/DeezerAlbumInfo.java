/*
 * Builds an AlbumInfo from one browse entry. Every text field falls back to an empty string when
 * the entry's value is null.
 */
package com.galsaza.model.deezer;

import com.galsaza.model.AlbumInfo;

/** A Deezer track or folder as an AlbumInfo, keeping the browse entry it came from. */
public class DeezerAlbumInfo extends AlbumInfo {
    public int skiplimit = 0;
    public DeezerEntry deezerEntry;

    public static DeezerAlbumInfo convert(DeezerEntry entry) {
        DeezerAlbumInfo info = new DeezerAlbumInfo();
        info.deezerEntry = entry;
        info.sourceType = "Deezer";
        // With a null entry, the result still has sourceType "Deezer" and a null deezerEntry, and
        // every other field keeps its AlbumInfo default.
        if (entry == null) return info;
        info.id = entry.id == null ? "" : entry.id;
        info.title = entry.title == null ? "" : entry.title;
        info.playUri = entry.url == null ? "" : entry.url;
        // The entry's duration is read as seconds and stored as milliseconds, so 215 becomes
        // 215000. The long literal makes the product a long, so it cannot overflow an int.
        info.duration = entry.duration * 1000L;
        info.albumArtURI = DeezerEntry.getImageUrl(entry.images);
        // The artist title fills both artist and creator. A missing artist or title leaves both at
        // their defaults.
        if (entry.artist != null && entry.artist.title != null) {
            info.artist = entry.artist.title;
            info.creator = entry.artist.title;
        }
        if (entry.album != null && entry.album.title != null) info.album = entry.album.title;
        return info;
    }
}
