/*
 * Gathers music lists that arrive in separate calls and hands them to the callback together.
 * addItem reserves a keyed slot, and each handlerResult call counts one arrival and files its list
 * either as the tracks list or under its father item's track name. Both are synchronized, so the
 * count and the map change one call at a time.
 */
package com.zentalia.lpmsdeezer.bean

import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import j6.DeezerDetailCallback

class DeezerDetailResults {
    private val results: LinkedHashMap<String, LPPlayMusicList> = LinkedHashMap()
    private var resultsCount: Int = 0
    private var trackMusicList: LPPlayMusicList? = null
    private var mixMusicList: LPPlayMusicList? = null

    @Synchronized
    fun addItem(key: String) {
        results[key] = LPPlayMusicList()
    }

    @Synchronized
    fun handlerResult(musicList: LPPlayMusicList?, callback: DeezerDetailCallback<MutableList<*>?>?) {
        resultsCount++
        if (musicList != null) {
            val h = musicList.header
            if (h is DeezerPlayHeader && h.fatherItem != null) {
                if (h.fatherItem.isContentTracks) {
                    trackMusicList = musicList
                } else {
                    try {
                        results[h.fatherItem.trackName] = musicList
                    } catch (e: Exception) {
                    }
                }
            }
        }
        // Fires when the call count reaches the map size: after adding keys A and B, the first
        // call sees 1 < 2 and waits, and the second sees 2 >= 2 and emits.
        if (resultsCount >= results.size) {
            val allMusicLists: MutableList<LPPlayMusicList> = ArrayList()
            if (mixMusicList != null) {
                allMusicLists.add(mixMusicList!!)
            }
            if (trackMusicList != null) {
                val pl: List<LPPlayItem?>? = trackMusicList!!.list
                // Keeps only the first ten tracks, trimming the stored list itself.
                trackMusicList!!.list = if (pl != null) pl.take(10) else null
                allMusicLists.add(trackMusicList!!)
            }
            // Keyed lists keep their first insertion order, since re-putting a key in a
            // LinkedHashMap keeps its place; lists without a header are left out.
            for ((key, value) in results) {
                if (value.header != null) {
                    allMusicLists.add(value)
                }
            }
            if (callback != null) {
                callback.onSuccess(allMusicLists)
            }
        }
    }

    fun setMixMusicList(mixMusicList: LPPlayMusicList?) {
        this.mixMusicList = mixMusicList
    }
}
