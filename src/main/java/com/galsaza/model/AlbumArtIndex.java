package com.galsaza.model;

import org.lanvalia.mediaserver.MediaLibraryUtils;
import org.lanvalia.mediaserver.MusicSplitPageItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cover of each song the phone's media server shares: its play URI as served at the given
 * address, mapped to its album art URI. Built from the phone's song list on each call.
 */
public class AlbumArtIndex {
    private static final AlbumArtIndex instance = new AlbumArtIndex();

    public static AlbumArtIndex getInstance() {
        return instance;
    }

    public Map getAlbumArtMap(String address) {
        Map<String, String> map = new HashMap<>();
        // Classify 2 lists the songs, in one page.
        List<AlbumInfo> songs = MediaLibraryUtils.listAudioItems(new MusicSplitPageItem(2));
        for (AlbumInfo song : songs) {
            if (song.playUri != null && song.albumArtURI != null && !song.albumArtURI.isEmpty()) {
                map.put(song.playUri.replace("##", String.valueOf(address)), song.albumArtURI);
            }
        }
        return map;
    }
}
