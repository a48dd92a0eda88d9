/*
 * Merges audio ids from AlbumInfoDao with recent ids from LastPlayedAction into a sorted,
 * duplicate-free set and passes that set to MediaLibraryUtils.queryInBatches. It returns null when
 * neither source yields an id.
 */
package com.galsaza.action;

import org.lanvalia.mediaserver.MediaLibraryUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class RecentMediaCollector {


    public static Collection getRecentMedia() {
        Set ids = new TreeSet<String>();
        List<String> audioIds = new AlbumInfoDao().getAudioItemIds();
        if (audioIds != null && audioIds.size() > 0) {
            ids.addAll(audioIds);
        }

        List<String> lastPlayedIds = new LastPlayedAction().getRecentAudioIds();
        if (lastPlayedIds != null && lastPlayedIds.size() > 0) {
            ids.addAll(lastPlayedIds);
        }

        if (ids.size() == 0) {
            return null;
        }

        return MediaLibraryUtils.queryInBatches(ids);
    }

}
