/*
 * Collects three separately fetched radio lists, one per type constant, and once three results
 * have been reported merges them into one list. The merged list is stored on the TuneIn manager
 * and passed to the callback. setResult is synchronized, so results arriving from different
 * threads update the counter and fields one at a time.
 */
package com.zentalia.linkplaytuneinsdk.bean;

import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

public class SleepRadioResult implements Serializable {

    /**
     * Counts calls to setResult, not distinct types. A repeated or unknown type still adds one,
     * and the counter is never reset, so every call from the third onward triggers the merge
     * again.
     */
    private int mCount = 0;

    //0：本地电台   1：流行电台  2：iHeartRadio电台
    public static final int LOCAL_RADIO = 0;
    public static final int MUSIC_POPULAR_STATIONS = 1;
    public static final int MUSIC_JALSALIN_STATIONS = 2;

    public LPPlayMusicList localRadio;
    public LPPlayMusicList musicPopularStations;
    public LPPlayMusicList musicJalsaLinStations;

    public synchronized void setResult(int type, LPPlayMusicList lpPlayMusicList, ResultCallback<List<LPPlayMusicList>> connectCallback) {
        mCount++;
        if (type == LOCAL_RADIO){
            localRadio = lpPlayMusicList;
        } else if (MUSIC_POPULAR_STATIONS == type){
            musicPopularStations = lpPlayMusicList;
        } else if (MUSIC_JALSALIN_STATIONS == type){
            musicJalsaLinStations = lpPlayMusicList;
        }

        //三个结果都返回后再汇总回调
        if (mCount >= 3){
            // The order is fixed as local, popular, jalsaLin, whatever order the results
            // arrived in. Null lists are left out.
            List<LPPlayMusicList> lpPlayMusicLists = new ArrayList<>();
            if (localRadio != null){
                lpPlayMusicLists.add(localRadio);
            }
            if (musicPopularStations != null){
                lpPlayMusicLists.add(musicPopularStations);
            }
            if (musicJalsaLinStations != null){
                lpPlayMusicLists.add(musicJalsaLinStations);
            }
            // The manager receives the list before the callback runs. A null callback is skipped,
            // but the manager is still updated.
            LPMSTuneInManager.getInstance().setSleepRadioLists(lpPlayMusicLists);
            if (connectCallback != null){
                connectCallback.onSuccess(lpPlayMusicLists);
            }
        }
    }
}
