package com.zentalia.lpmstidal.bean;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.List;

import app.tidal.TidalListCallback;

/**
 * The sections of an artist page as they arrive: 0 biography, 5 top tracks, 2 albums, 8 EPs and
 * singles, 3 related artists. Handed over in that order once all five have arrived; failed ones are
 * left out.
 */
public class TidalArtistDetailResult {
    private static final int[] ORDER = {0, 5, 2, 8, 3};
    private final int total;
    private int received;
    private final java.util.TreeMap<Integer, LPPlayMusicList> sections = new java.util.TreeMap<>();

    public TidalArtistDetailResult() {
        this.total = 5;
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
