package com.galsaza.view.pagesmsccontent.search.model

import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import pinyin.PinyinUtils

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

    /** A source's header row (SearchSourceConfig.createSearchItem) carries no play item. */
    val isHeader: Boolean
        get() = playItem == null

    /** The source key a header row opens the full result page for; null on result rows. */
    val headerType: String?
        get() = if (isHeader) source else null

    /** The header's name in pinyin, the order the result page keeps its source sections in. */
    val headerPinyin: String?
        get() = presetName?.let { PinyinUtils.toPinyinWithSeparator(it, "") }

    /** The full results a home music server header keeps for its "see all" page. */
    var nasCacheResult: List<SearchItem>? = null

    /** The row's index in its section when it was last tapped. */
    var playIndex: Int = 0

    /** A row that only leads on to more results and is not played itself. */
    var isSeeMore: Boolean = false

    /** A list of this one item, under the result list's header and account. */
    fun covert2LPPlayMusicList(): LPPlayMusicList = LPPlayMusicList().also {
        it.header = playHeader
        it.account = lpAccount
        it.list = listOfNotNull(playItem)
        it.index = 0
    }
}
