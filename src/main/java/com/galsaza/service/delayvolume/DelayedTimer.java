/*
 * Gates an action so that it can run again only after a minimum time has passed since the last
 * recorded start, or not at all while a refresh is flagged. The first check after construction
 * always passes.
 */
package com.galsaza.service.delayvolume;

import java.io.Serializable;

public class DelayedTimer implements Serializable {


    private long start = 0;
    private long end = 0;
    public boolean isRefreshing = false;

    private boolean isFirstDelayed;

    private long MAX_DELAYED ;

    public DelayedTimer(long max_delayed) {
        MAX_DELAYED = max_delayed;
        isFirstDelayed = true;
    }


    public synchronized boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * If start=1000, MAX_DELAYED=500 and the time is 1600, then 600>500 is true, but at 1500 it is
     * false. After a reset, start is 0, so any realistic limit passes.
     */
    public synchronized boolean isValidate() {
        if( isFirstDelayed ){
            isFirstDelayed = false;
            return true;
        }
        if (isRefreshing) {
            return false;
        } else {
            if ((System.currentTimeMillis() - start) > MAX_DELAYED) {
                return true;
            } else {
                return false;
            }
        }
    }

    public synchronized void resetDelayedTimer() {
        start = 0;
        isRefreshing = false;
    }

    public synchronized void setRefreshTime(boolean is) {
        isRefreshing = is;
    }

    public synchronized void updateStartTime() {
        start = System.currentTimeMillis();
    }

}
