package com.zentalia.lpmssoundcloud.bean;

import android.content.Context;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager;

import java.util.ArrayList;
import java.util.List;

import app.callback5.ListCallback;

/**
 * The two sections of a SoundCloud detail page as they arrive: the entry's own list and the play
 * lists of its user. Handed over in that order once both have arrived; failed ones are left out.
 */
public class SoundCloudDetailData {
    private final int itemType;
    private final String artist;
    private final String id;
    private LPPlayMusicList ownList;
    private LPPlayMusicList userPlaylists;
    private int received;

    public SoundCloudDetailData(int itemType, String artist, String id) {
        this.itemType = itemType;
        this.artist = artist;
        this.id = id;
    }

    /** own is true for the entry's own list, false for its user's play lists. */
    public void setResultByType(boolean own, Context context, LPPlayMusicList list, ListCallback callback) {
        List<LPPlayMusicList> result = null;
        synchronized (this) {
            if (own) {
                ownList = list;
            } else {
                userPlaylists = list;
                if (null != list && null != list.getHeader()) {
                    list.getHeader().setHeadLessTitle(LPMSSoundCloudManager.INSTANCE.getStringResource(context, "Sound_Cloud_Playlists"));
                }
            }
            if (++received == 2) {
                result = new ArrayList<>();
                if (null != ownList) {
                    result.add(ownList);
                }
                if (null != userPlaylists && null != userPlaylists.getList() && !userPlaylists.getList().isEmpty()) {
                    result.add(userPlaylists);
                }
            }
        }
        if (null != result && null != callback) {
            callback.onSuccess(result);
        }
    }
}
