/*
 * Searches Tidal for the shared key and type, emits the first results as a section, and serves
 * further pages through loadMore. genreType counts the items already fetched, and a value of 0
 * marks a first request. That first page is cached per user and key, and later pages are appended
 * to the cached entry. searchTidal emits from the cache when it already has the list for the
 * current type, and otherwise calls request. loadMore builds a Flowable that fetches one more page
 * on an IO thread.
 */
package com.galsaza.view.pagesmsccontent.search.utils

import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmstidal.LPMSTidalManager
import com.galsaza.action.unifiedsearch.model.UnifiedSearchResult
import com.galsaza.model.local_music.LocalMusicHelper
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import app.tidal.TidalMusicListCallback

object
SearchTidal : SearchSource() {

    private val instance: LPMSTidalManager by lazy { LPMSTidalManager.getInstance() }

    // Keyed by userId and then by search key. A single UnifiedSearchResult holds the lists for
    // several search types under one key.
    private val resultCache = mutableMapOf<String, Map<String, UnifiedSearchResult>>()

    fun findResult(key: String?): UnifiedSearchResult? {
        return resultCache[userId]?.get(key)
    }

    private fun cacheResult(key: String?, list: LPPlayMusicList?) {
        if (key.isNullOrEmpty()) return

        // Merges into the existing entry, so lists already stored for other types are kept.
        val result = findResult(key) ?: UnifiedSearchResult()

        result.setResultWithType(searchType, list)

        // Replaces the user's map, so only one key per user stays cached.
        val map = mutableMapOf<String, UnifiedSearchResult>()
        map[key] = result
        resultCache[userId] = map
    }

    fun searchTidal(emitter: FlowableEmitter<List<SearchItem>>) {
        // Requires the service to be enabled, a non-empty Tidal token, and type 3, 1, 2 or 5.
        // Otherwise nothing is emitted.
        val requireTidalList = !LocalMusicHelper.isServiceDisabled("Tidal", null)
            && LPMSTidalManager.getInstance().account.token?.isNotEmpty() ?: false
            && searchType.let { it in intArrayOf(3, 1, 2, 5) }

        if (!requireTidalList) return

        if (!loadUserId("Tidal")) return

        val list = findResult(searchKey)?.getResultWithType(searchType)
        if (null != list) {
            // Sets the count to what is already cached so a later page starts after it; for
            // example, 50 cached items give 50.
            genreType = list.list?.size ?: 0
            emitList(list, emitter)
        } else {
            genreType = 0

            // Errors go to the default no-op handler, so a failed first request emits nothing.
            request({
                emitList(it, emitter)
            })
        }
    }

    private fun emitList(list: LPPlayMusicList?, emitter: FlowableEmitter<List<SearchItem>>) {
        if (emitter.isCancelled) return

        emitResults("Tidal", toSearchItems("Tidal", searchType, list), emitter)
    }

    private fun request(onSuccess: (LPPlayMusicList) -> Unit,
                        onFailure: (Exception) -> Unit = {}) {

        // Captured before the call, so the reply is cached under the key that was searched.
        val key = searchKey
        instance.searchByCategory(key,
            searchType,
            genreType, 50,
            object : TidalMusicListCallback {
                override fun onMusicList(list: LPPlayMusicList) {
                    val listSize = list.list?.size ?: 0

                    // Zero means this is the first page, which creates the cache entry. Any other
                    // value appends the page to the cached list.
                    if (genreType == 0) {
                        cacheResult(key, list)
                    } else {
                        findResult(key)?.loadMore(searchType, list)
                    }

                    // For example, a first page of 50 items sets the count to 50, and a second
                    // page of 50 raises it to 100.
                    genreType += listSize

                    onSuccess(list)
                }

                override fun onError(e: Exception) {
                    Logger2.log("Music-Search", "SearchTidal:onFailed:e=${e.message}")

                    onFailure(e)
                }
            })
    }

    fun loadMore(genreType: Int): Flowable<List<SearchItem>> {
        // The caller passes the number of items it already shows, and request passes that value to
        // searchByCategory.
        this.genreType = genreType

        return Flowable.create<List<SearchItem>>(::loadMorePages, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun loadMorePages(emitter: FlowableEmitter<List<SearchItem>>) {

        request({
            val list = toSearchItems("Tidal", searchType, it)

            emitter.onNext(list)

            val totalTracks = it.header?.totalTracks?.toInt() ?: 0

            // Completes once the loaded count reaches the header's total, for example 100 loaded
            // of 100. A missing total counts as 0, so the stream completes at once. Otherwise the
            // stream stays open.
            if (genreType >= totalTracks) {
                emitter.onComplete()
            }
        }, {
            emitter.onError(it)
        })
    }

}
