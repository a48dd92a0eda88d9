package com.zentalia.lpmssoundcloud.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.callback5.ListCallback;

/**
 * The library's play lists, gathered from two answers: the play lists the user liked and those the
 * user made. Once both have arrived they are one list (liked first), handed to the callback.
 */
public class SoundCloudLibraryPlaylistsData {
    private LPPlayMusicList liked;
    private LPPlayMusicList own;
    private LPPlayMusicList realList;
    private int received;

    /** fromLikes is true for the liked play lists, false for the user's own. */
    public void setResultByType(boolean fromLikes, LPPlayMusicList list, ListCallback callback) {
        LPPlayMusicList merged = null;
        synchronized (this) {
            if (fromLikes) {
                liked = list;
            } else {
                own = list;
            }
            if (++received == 2) {
                LPPlayMusicList base = null != liked ? liked : own;
                if (null != base) {
                    List<LPPlayItem> items = new ArrayList<>();
                    if (null != liked && null != liked.getList()) {
                        items.addAll(liked.getList());
                    }
                    if (null != own && null != own.getList()) {
                        items.addAll(own.getList());
                    }
                    base.setList(items);
                }
                realList = base;
                merged = base;
            }
        }
        if (null != merged && null != callback) {
            callback.onSuccess(Collections.singletonList(merged));
        }
    }

    /** The merged list, or null until both answers are in. */
    public LPPlayMusicList getRealList() {
        return realList;
    }
}
