package com.zentalia.lpmstidal.bean;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.List;

import app.tidal.TidalListCallback;

/**
 * The sections of an album page as they arrive: 1 its tracks, 2 other albums of the artist, 3
 * similar albums. Handed over in that order once all three have arrived; failed ones are left out.
 */
public class TidalAlbumDetailResult {
    private static final int[] ORDER = {1, 2, 3};
    private final int total;
    private int received;
    private final java.util.TreeMap<Integer, LPPlayMusicList> sections = new java.util.TreeMap<>();

    public TidalAlbumDetailResult() {
        this.total = 3;
    }

    public void setResultByType(int type, LPPlayMusicList list, TidalListCallback callback) {
        List<LPPlayMusicList> result = null;
        synchronized (this) {
            if (null != list) {
                sections.put(type, list);
            }
            if (++received == total) {
                result = new ArrayList<>();
                for (int kind : ORDER) {
                    if (sections.containsKey(kind)) {
                        result.add(sections.get(kind));
                    }
                }
            }
        }
        if (null != result && null != callback) {
            callback.onSuccess(result);
        }
    }
}
