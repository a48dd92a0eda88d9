/*
 * Runs SoundCloud searches for the search page and pushes each returned LPPlayMusicList to a
 * Flowable emitter as a list of SearchItem. search either replays the result cached for the
 * current user and key, or requests the first page. loadMore opens a Flowable that fetches 50 more
 * from a given offset. genreType, from SearchSource, holds that offset, and ResultCallback
 * advances it by each page's size.
 */
package com.galsaza.view.pagesmsccontent.search.utils

import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager
import com.galsaza.action.unifiedsearch.model.UnifiedSearchResult
import com.galsaza.model.local_music.LocalMusicHelper
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import app.callback5.MusicListCallback

object SearchSoundCloud : SearchSource() {
    /**
     * Keyed by userId; each value holds one search key's results, split by item type.
     */
    private val resultCache = mutableMapOf<String, Map<String, UnifiedSearchResult?>>()

    private fun cacheResult(searchKey: String?, result: LPPlayMusicList?) {
        searchKey?.let {
            if (it.isEmpty()) return

            var unifiedSearchResult = getCachedResult(it)

            if (unifiedSearchResult == null) {
                unifiedSearchResult = UnifiedSearchResult()
            }
            unifiedSearchResult.setResultWithType(helper.firstItemType(result), result)
            // Only the latest search key is kept per user
            val cacheResult = mutableMapOf(it to unifiedSearchResult)
            resultCache[userId] = cacheResult
        }
    }

    private fun emitResult(result: LPPlayMusicList, emitter: FlowableEmitter<List<SearchItem>>) {
        if (emitter.isCancelled) return

        val category = helper.firstItemType(result)
        val searchItems = helper.toSearchItems("sound_cloud", category, result)
        helper.emitResults("sound_cloud", searchItems, emitter)
    }

    private fun requestMore(emitter: FlowableEmitter<List<SearchItem>>) = request({ result ->
        val category = helper.firstItemType(result)
        val searchItems = helper.toSearchItems("sound_cloud", category, result)
        emitter.onNext(searchItems)
    }, {
        emitter.onError(it)
    })

    private fun request(
            handler: (LPPlayMusicList) -> Unit,
            errorHandler: (Exception) -> Unit = {}
    ) = LPMSSoundCloudManager.searchItems(searchKey, searchType, genreType, 50, ResultCallback(handler, errorHandler))

    fun getCachedResult(searchKey: String) = resultCache[userId]?.get(searchKey)

    fun loadMore(index: Int): Flowable<List<SearchItem>> {
        genreType = index
        // The request starts on an io thread, items reach subscribers on the Android main thread,
        // and BUFFER keeps every page if the subscriber lags.
        return Flowable.create<List<SearchItem>>({ emitter -> requestMore(emitter) }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun search(emitter: FlowableEmitter<List<SearchItem>>) {
        if (LocalMusicHelper.isServiceDisabled("SoundCloud", null)) return
        val token = LPMSSoundCloudManager.getAccount().getToken()
        if (token.isNullOrEmpty()) return
        // Each guard returns without touching the emitter.
        if (!loadUserId("SoundCloud")) return

        val result = getCachedResult(searchKey)?.getResultWithType(searchType)
        if (result == null) {
            genreType = 0
            request({ result ->
                emitResult(result, emitter)
            })
        } else {
            // The offset becomes the cached size, e.g. 50 cached items give 50, so paging
            // continues after the replayed items.
            genreType = result.list?.size ?: 0
            emitResult(result, emitter)
        }
    }

    internal class ResultCallback(
        private val successHandler: (LPPlayMusicList) -> Unit,
        private val errorHandler: (Exception) -> Unit
    ) : MusicListCallback {
        /**
         * Captured when the request starts, so the reply is stored under that key even if
         * searchKey changes before it arrives.
         */
        private val key = searchKey

        override fun onError(e: Exception?) {
            Logger2.log("Music-Search", "SearchSoundCloud:onFailed:e=${e?.message}")
            errorHandler(e ?: Exception())
        }

        override fun onMusicList(result: LPPlayMusicList?) {
            val size = result?.list?.size ?: 0
            // Offset 0 means a fresh search, so this page replaces the cache. Other offsets append
            // to the key's cached result, and nothing is stored if that key is no longer cached.
            if (genreType == 0) {
                cacheResult(key, result)
            } else {
                getCachedResult(key)?.loadMore(helper.firstItemType(result), result)
            }
            // E.g. offset 0 with 50 items becomes 50; a null result counts as 0 and leaves the
            // offset unchanged.
            genreType += size
            successHandler(result ?: LPPlayMusicList())
        }
    }
}
