package com.galsaza.view.pagesmsccontent.search.model

import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList

/**
 * One row of the search pages: a result (its source key such as "deezer", the search type, the
 * result list it came from and the item itself), or a source to search, with its preset name,
 * number and icon.
 */
data class SearchItem(
    val source: String? = null,
    val type: Int = 0,
    val musicList: LPPlayMusicList? = null,
    val playItem: LPPlayItem? = null,
    val presetName: String? = null,
    val presetNumber: String? = null,
    val presetIcon: Int? = null,
) {
    val playHeader: LPPlayHeader?
        get() = musicList?.header

    val lpAccount: LPAccount?
        get() = musicList?.account

    /** A list of this one item, under the result list's header and account. */
    fun covert2LPPlayMusicList(): LPPlayMusicList = LPPlayMusicList().also {
        it.header = playHeader
        it.account = lpAccount
        it.list = listOfNotNull(playItem)
        it.index = 0
    }
}
