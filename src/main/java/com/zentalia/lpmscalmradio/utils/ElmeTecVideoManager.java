/*
 * Keeps track of downloaded background videos and which of them is selected. The record is a map
 * from video id to a selected flag, stored as JSON under one key in LPMSElmeTecManager's
 * preferences; each change reads the map, edits it and writes it back. init must run first, since
 * download and getVideoPath rely on the VideoDownloader it creates. download forwards progress to
 * the registered listeners and, when it finishes, makes the finished id the selected video and
 * drops all listeners.
 */
package com.zentalia.lpmscalmradio.utils;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmscalmradio.LPMSElmeTecManager;
import app.callbacks.ProgressCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ElmeTecVideoManager {
    private static volatile ElmeTecVideoManager instance;
    private Context context;
    /**
     * CopyOnWriteArrayList lets the download callbacks iterate on the worker thread while other
     * threads add listeners, and lets clear run afterwards without a
     * ConcurrentModificationException.
     */
    private List<ProgressCallback> listeners = new CopyOnWriteArrayList<>();
    private VideoDownloader downloader;
    /**
     * Last id passed to download, -1 before any call; it is not reset when the download ends.
     */
    private int currentId = -1;

    /**
     * Adds the id if absent, then makes it the only true entry, for example {3:true, 5:false} with
     * selId 7 becomes {3:false, 5:false, 7:true}.
     */
    private void saveSelection(int selId) {
        HashMap<Integer, Boolean> localVideos = getLocalVideos();
        if (localVideos == null) {
            localVideos = new HashMap<>();
        }
        localVideos.put(selId, true);
        Set<Map.Entry<Integer, Boolean>> entries = localVideos.entrySet();
        // entry.setValue writes through to the HashMap, so the loop edits the map that is saved
        // next.
        for (Map.Entry<Integer, Boolean> entry : entries) {
            if (selId == entry.getKey()) {
                entry.setValue(true);
            } else {
                entry.setValue(false);
            }
        }
        saveLocalVideos(localVideos);
    }

    public static ElmeTecVideoManager getInstance() {
        if (instance == null) {
            synchronized (ElmeTecVideoManager.class) {
                if (instance == null) {
                    instance = new ElmeTecVideoManager();
                }
            }
        }
        return instance;
    }

    private ElmeTecVideoManager() {
    }

    /**
     * Unlike saveSelection, an unknown id is not added, so every entry ends up false, for example
     * {3:true} with videoId 9 becomes {3:false}.
     */
    public void selectLocalVideo(int videoId) {
        HashMap<Integer, Boolean> localVideos = getLocalVideos();
        if (localVideos == null) {
            return;
        }
        Set<Map.Entry<Integer, Boolean>> entries = localVideos.entrySet();
        for (Map.Entry<Integer, Boolean> entry : entries) {
            if (videoId == entry.getKey()) {
                entry.setValue(true);
            } else {
                entry.setValue(false);
            }
        }
        saveLocalVideos(localVideos);
    }

    public void addListener(ProgressCallback listener) {
        listeners.add(listener);
    }

    /**
     * Removes both the record and the file; if the removed video was selected, no other entry
     * becomes selected and getSelectedPath returns "".
     */
    public void removeLocalVideo(int id) {
        HashMap<Integer, Boolean> localVideos = getLocalVideos();
        if (localVideos == null) {
            return;
        }
        localVideos.remove(id);
        saveLocalVideos(localVideos);
        FileUtils.delete(getVideoPath(id));
    }

    /**
     * Returns silently before init; currentId is set before the downloader checks whether it is
     * busy, so it changes even when the downloader ignores the call.
     */
    public void download(final int id, String url) {
        if (downloader == null) {
            return;
        }
        this.currentId = id;
        downloader.download(url, id, new ProgressCallback() {

            @Override
            public void onProgress(float progress) {
                for (ProgressCallback listener : listeners) {
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            }

            @Override
            public void onCount(int count) {
                super.onCount(count);
                // VideoDownloader passes the video id to onCount when a download finishes, so this
                // records the finished video as the selected one.
                saveSelection(count);
                for (ProgressCallback listener : listeners) {
                    if (listener != null) {
                        listener.onCount(count);
                    }
                }
                // Listeners are dropped after both success and error, so a caller must register
                // again for each download.
                listeners.clear();
            }

            @Override
            public void onError(Exception error) {
                for (ProgressCallback listener : listeners) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
                listeners.clear();
            }

        });
    }

    public void init(Context context) {
        this.context = context;

        downloader = new VideoDownloader(context);
    }

    public HashMap<Integer, Boolean> getLocalVideos() {
        // Result depends on JsonUtils parsing the stored string; callers treat a null map as no
        // local videos.
        String json = SortPrefs.getString(LPMSElmeTecManager.getInstance().getPreferences(), "calm_radio_local_videos");
        return JsonUtils.fromJsonType(json, new TypeToken<HashMap<Integer, Boolean>>() {
        });
    }

    public String getVideoPath(int id) {
        // Returns "" before init, because there is no downloader yet.
        return downloader != null ? downloader.getVideoPath(id) : "";
    }

    public int getCurrentId() {
        return currentId;
    }

    /**
     * Returns the path of the first entry flagged true; "" when the map is null or no entry is
     * selected.
     */
    public String getSelectedPath() {
        int id = -1;
        HashMap<Integer, Boolean> localVideos = getLocalVideos();
        if (localVideos != null) {
            for (Map.Entry<Integer, Boolean> entry : localVideos.entrySet()) {
                if (entry.getValue()) {
                    id = entry.getKey();
                    break;
                }
            }
        }

        if (id != -1) {
            return getVideoPath(id);
        }
        return "";
    }

    public void saveLocalVideos(HashMap<Integer, Boolean> localVideos) {
        String json = JsonUtils.toJson(localVideos);
        SortPrefs.putString(LPMSElmeTecManager.getInstance().getPreferences(), "calm_radio_local_videos", json);
    }

    public boolean isIdle() {
        return downloader == null || downloader.isDownloading();
    }
}
