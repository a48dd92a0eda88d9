/*
 * Answers unified-search requests for one radio source from a per-keyword cache: search returns a
 * cached list for the keyword and search type at once, or asks BralaVioService for the first page,
 * maps it, caches it and reports it. findResult reads the same cache, and openPlayItem plays one
 * result item.
 */
package com.galsaza.action.unifiedsearch.source.bralavio

import android.app.Activity
import app.bralavio.BralaVioPlayHelper
import app.telretia.BralaVioListCallback
import app.telretia.BralaVioService
import callback2.DataCallback
import com.galsaza.action.unifiedsearch.UnifiedSearchSource
import com.galsaza.action.unifiedsearch.model.UnifiedSearchResult
import com.galsaza.model.bralavio.BralaVioBaseItem
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import converter.BralaVioMusicListMapper
import search.SearchItem2
import search.SearchResult2

/**
 * The bralaVio radio source of the unified search: one request per keyword (the service answers
 * all stations at once), the result kept for the keyword so the result pages can read it again.
 */
class BralaVioSearchManager : UnifiedSearchSource() {
    companion object {
        private val instance = BralaVioSearchManager()

        @JvmStatic
        fun getInstance(): BralaVioSearchManager = instance
    }

    /**
     * Keyed by keyword, with a null keyword stored as the empty string; findResult and the service
     * callback go through the same lock on this map.
     */
    private val resultCache = mutableMapOf<String, UnifiedSearchResult>()

    override fun search(searchItem: SearchItem2, callback: DataCallback) {
        val keyword = searchItem.getKeyword() ?: ""
        // A hit needs both the keyword and the search type; the callback then runs before search
        // returns.
        val cached = findResult(keyword)?.getResultWithType(searchItem.getSearchType())
        if (cached != null) {
            callback.onSuccess(result(cached))
            return
        }
        BralaVioService.search(keyword, 1, SearchItem2.PAGE_LIMIT, false, object : BralaVioListCallback {
            override fun onSuccess(list: List<BralaVioBaseItem>?) {
                val musicList = BralaVioMusicListMapper.toMusicList(searchItem, list)
                synchronized(resultCache) {
                    // The list is stored under its header's type, and a list without a header is
                    // not stored, so the next search asks the service again; the caller still
                    // receives the list.
                    resultCache.getOrPut(keyword) { UnifiedSearchResult() }.setResultWithType(musicList)
                }
                callback.onSuccess(result(musicList))
            }

            override fun onError(throwable: Throwable?) {
                // A null throwable is replaced so onError always gets one.
                callback.onError(throwable ?: Throwable("bralaVio search failed"), "bralaVio")
            }
        })
    }

    fun findResult(keyword: String?): UnifiedSearchResult? = synchronized(resultCache) { resultCache[keyword] }

    /** Plays the tapped station. */
    fun openPlayItem(activity: Activity?, header: LPPlayHeader?, account: LPAccount?, item: LPPlayItem?) {
        if (item == null) return
        // Wraps the single tapped item in a new list that carries the given header and account.
        val list = LPPlayMusicList()
        list.header = header
        list.account = account
        list.list = listOf(item)
        BralaVioPlayHelper.playBralaVioList(activity, list)
    }

    private fun result(musicList: LPPlayMusicList?) = SearchResult2().apply {
        setMusicList(musicList)
        setSource("bralaVio")
    }
}
