/*
 * Counts failures and reports an error to the callback once the count reaches the threshold.
 */
package com.galsaza.action.lpmusiclibrary;

import app.playlist.PlayMusicListCallback;

public class FavoriteFailureCounter {
    private int failureCount;
    private int threshold;
    private PlayMusicListCallback callback;

    public FavoriteFailureCounter(int thresHold, PlayMusicListCallback callback) {
        this.threshold = thresHold;
        this.callback = callback;
    }

    public synchronized void countFailure() {
        failureCount++;
        // With a threshold of 3, the third failure and every later one call onError.
        if (failureCount >= threshold && callback != null) {
            callback.onError(new Exception("get favorite error"));
        }
    }

}
