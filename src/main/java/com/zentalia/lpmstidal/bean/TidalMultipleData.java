package com.zentalia.lpmstidal.bean;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.List;

import app.tidal.TidalListCallback;

/**
 * Gathers the sections of a page that arrive one by one, each under its kind, and hands them over
 * in kind order once total have arrived. Failed sections (null) are left out.
 */
public class TidalMultipleData {
    private final int total;
    private int received;
    private final java.util.TreeMap<Integer, LPPlayMusicList> sections = new java.util.TreeMap<>();

    public TidalMultipleData(int total) {
        this.total = total;
    }

    public void setResultByType(int type, LPPlayMusicList list, TidalListCallback callback) {
        List<LPPlayMusicList> result = null;
        synchronized (this) {
            if (null != list) {
                sections.put(type, list);
            }
            if (++received == total) {
                result = new ArrayList<>(sections.values());
            }
        }
        if (null != result && null != callback) {
            callback.onSuccess(result);
        }
    }
}
