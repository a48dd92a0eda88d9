package com.galsaza.action.lpmusiclibrary.source.jalsalin.bean

import app.playitem.FavoriteItem
import app.playlist.PlayMusicListCallback
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList

/**
 * Counts the detail lookups of a jalsaLin favorites load: when the last of total has answered,
 * the favorites (now with their names filled in) go to the callback as one station list.
 */
class HandlerResultBean {
    private var done = 0

    @Synchronized
    fun handler(list: List<FavoriteItem>?, total: Int, callback: PlayMusicListCallback) {
        done++
        if (done < total) return
        val musicList = LPPlayMusicList()
        musicList.header = LPPlayHeader().apply {
            mediaSource = "jalsaLin"
            headType = 4
        }
        val items = ArrayList<LPPlayItem>()
        list?.forEach { items.add(it.toPlayItem()) }
        musicList.list = items
        callback.onSuccess(musicList)
    }
}
