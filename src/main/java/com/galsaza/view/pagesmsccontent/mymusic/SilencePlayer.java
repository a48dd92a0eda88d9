/*
 * Keeps a looping silent WAV asset playing for as long as any caller holds a string key.
 * requestPlay records the key and starts a worker thread only when nothing is playing and no key
 * was held before. The worker opens the asset, prepares a looping MediaPlayer and starts it.
 * releaseKey drops the key and, once none remain, stops and releases the player and clears the
 * thread field. The key list and the player are shared between callers and the worker, so both
 * sides lock this instance.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * Loops a silent asset while at least one caller holds a key.
 */
public class SilencePlayer {
    private static SilencePlayer instance = null;

    public static SilencePlayer getInstance() {
        if (instance == null) {
            instance = new SilencePlayer();
        }
        return instance;
    }

    /**
     * Static, so shared by every instance. addKey keeps each key at most once, and keys are
     * compared with equals.
     */
    private static List<String> activeKeys = new ArrayList();

    private MediaPlayer mediaPlayer = null;

    Thread playerThread = null;
    Runnable playTask = new Runnable() {

        @Override
        public void run() {
            try {
                // The descriptor is opened before the isPlaying check, so the early return below
                // must close it too.
                AssetFileDescriptor afdd = WAApplication.instance.getAssets().openFd("mmpsilence.wav");

                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                if (mediaPlayer.isPlaying()) {
                    afdd.close();
                    return;
                }
                Logger2.e("MUZO-UI mediaplayer", "playmedia");

                // The finally closes the descriptor whether setDataSource succeeds or throws.
                try {
                    mediaPlayer.setDataSource(afdd.getFileDescriptor(),
                            afdd.getStartOffset(),afdd.getLength());
                } finally {
                    afdd.close();
                }
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                // Same monitor as requestPlay and releaseKey. If every key was released while
                // prepare ran, the prepared player is released here instead of started, and both
                // fields are cleared so the next requestPlay builds a fresh thread.
                synchronized (SilencePlayer.this) {
                    if (!hasKeys()) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        playerThread = null;
                        return;
                    }
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Linear scan for an equal key, then append if none is found. With ["a"], adding "a" changes
     * nothing and adding "b" gives ["a","b"].
     */
    private void addKey(String key) {
        if (activeKeys == null) {
            activeKeys = new ArrayList();
        }
        int sz = activeKeys.size();
        boolean bFind = false;
        for (int i = 0; i < sz; i++) {
            if (activeKeys.get(i).equals(key)) {
                bFind = true;
                break;
            }
        }
        if (sz <= 0 || !bFind) {
            Logger2.e("MUZO-UI mediaplayer", "add " + key);
            activeKeys.add(key);
        }
    }

    /**
     * One removal is enough because addKey never stores a key twice. remove(key) is
     * List.remove(Object), which drops the first equal entry.
     */
    private void removeKey(String key) {
        if (activeKeys == null) {
            return;
        }

        int sz = activeKeys.size();
        for (int i = 0; i < sz; i++) {
            if (activeKeys.get(i).equals(key)) {
                activeKeys.remove(key);
                Logger2.e("MUZO-UI mediaplayer", "delete " + key);
                break;
            }
        }
    }

    private boolean hasKeys() {
        if (activeKeys == null) {
            return false;
        }
        return activeKeys.size() > 0;
    }

    /**
     * Only the first key starts playback. Example: "x" with no keys starts a thread; "y" while
     * that thread is still preparing only joins the list, because hasKeys is already true.
     */
    public synchronized void requestPlay(String key) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            addKey(key);
            return;
        }

        if (hasKeys()) {
            addKey(key);
            return;
        }

        addKey(key);
        // The field is null again after releaseKey or the worker has cleared it, and a new Thread
        // is built in that case.
        if (playerThread == null) {
            playerThread = new Thread(playTask);
        }
        playerThread.start();
    }

    public synchronized void releaseKey(String key) {
        removeKey(key);

        if (hasKeys()) {
            return;
        }

        if (mediaPlayer == null) {
            return;
        }

        // isPlaying and stop can throw IllegalStateException in some player states. Such errors
        // are ignored so that release below still runs.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
        }

        Logger2.e("MUZO-UI mediaplayer", "stopmedia");

        if (mediaPlayer != null) {
            mediaPlayer.release();
            // a released player and a finished thread cannot be reused
            mediaPlayer = null;
            playerThread = null;
        }
    }
}
