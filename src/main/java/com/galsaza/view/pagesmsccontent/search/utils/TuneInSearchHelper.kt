/*
 * Runs a TuneIn search for the key and type held by SearchSource.helper and pushes the resulting
 * items to a Flowable emitter. One network call returns artist, station, show and episode lists
 * together. saveResult stores all four under the user and key, so a later search for another of
 * those types with the same key is served from the cache without a request. Cached, fresh and
 * failed results all leave through emitResults under the fixed source "TuneIn".
 */
package com.galsaza.view.pagesmsccontent.search.utils

import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager
import com.zentalia.linkplaytuneinsdk.bean.TuneInGenreSearchResult
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.unifiedsearch.model.UnifiedSearchResult
import com.galsaza.model.local_music.LocalMusicHelper
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import io.reactivex.FlowableEmitter
import tunein.TuneInListener

/**
 * The cache lives as long as this singleton and is keyed by userId, so results for one account
 * are never served to another.
 */
object TuneInSearchHelper : SearchSource() {

    /**
     * 缓存搜索结果（userId -> ( searchKey -> UnifiedSearchResult )）
     * 按完整 searchKey(最顶层的完整搜索词)查询
     *
     * example:
     * {
     *   userId1: { searchKey1: UnifiedSearchResult1 }
     * }
     */
    private val resultCache: LinkedHashMap<String, MutableMap<String, UnifiedSearchResult>> = linkedMapOf()

    /**
     * 保存搜索结果到缓存
     *
     * @param result TuneIn 搜索结果
     */
    private fun saveResult(searchKey: String?, result: TuneInGenreSearchResult?) {
        if (searchKey == null || searchKey.isEmpty()) return

        // 获取或创建 UnifiedSearchResult
        val existing = getCachedResult(searchKey)
        // Merging into the existing entry keeps any other types it holds while the four TuneIn
        // types are overwritten. A null result passes null for all four.
        val unifiedResult = existing ?: UnifiedSearchResult()

        // 将 TuneIn 结果保存到对应字段
        unifiedResult.setResultWithType(3, result?.artist)
        unifiedResult.setResultWithType(4, result?.station)
        unifiedResult.setResultWithType(7, result?.show)
        unifiedResult.setResultWithType(8, result?.episode)

        // Replaces the user's whole inner map, so each user keeps only the latest key: searching
        // "jazz" and then "rock" drops the "jazz" entry.
        resultCache[userId] = mutableMapOf(searchKey to unifiedResult)
    }

    /**
     * 获取指定 searchKey 的缓存搜索结果
     *
     * @param searchKey 最顶层的完整搜索词
     * @return 缓存的搜索结果，如果不存在则返回 null
     */
    fun getCachedResult(searchKey: String?): UnifiedSearchResult? {
        if (searchKey == null) return null
        return resultCache[userId]?.get(searchKey)
    }

    /**
     * 获取指定sourceType的搜索结果
     */
    fun selectResultList(result: TuneInGenreSearchResult): LPPlayMusicList? {
        // Picks the list for the helper's current type. Any type other than 3, 4, 7 or 8 gives
        // null, which emitResults still passes on.
        return when (SearchSource.helper.searchType) {
            3 -> result.artist
            4 -> result.station
            7 -> result.show
            8 -> result.episode
            else -> null
        }
    }

    fun emitResults(list: LPPlayMusicList?, emitter: FlowableEmitter<List<SearchItem>>) {
        if (emitter.isCancelled) return

        val searchHelper = SearchSource.helper
        val source = "TuneIn"
        val searchType = searchHelper.searchType
        val resultList = searchHelper.toSearchItems(source, searchType, list)

        SearchSource.helper.emitResults(source, resultList, emitter)
    }

    /**
     * 搜索 TuneIn 信息流.
     * 1、有缓存时直接推送缓存中的类型列表。
     * 2、否则请求网络，缓存来源结果。
     * 3、选择类型列表并推送。
     */
    fun search(emitter: FlowableEmitter<List<SearchItem>>) {
        // If the service is disabled or no user id loads, the method emits nothing, and the
        // emitter is neither completed nor failed here.
        if (LocalMusicHelper.isServiceDisabled("newTuneIn", null)) return
        if (!loadUserId("newTuneIn")) return

        val helper = SearchSource.helper
        val searchKey = helper.searchKey

        val cachedResult = getCachedResult(searchKey)
        // A cache hit needs both an entry for this key and a stored list for the current type. For
        // example, searching "jazz" as artists (3) also stores stations (4), so switching to
        // stations emits from the cache.
        val unifiedSearchResult = cachedResult?.getResultWithType(helper.searchType)

        if (unifiedSearchResult != null) {
            emitResults(unifiedSearchResult, emitter)
        } else {
            LPMSTuneInManager.getInstance().search(helper.searchKey, TuneInCallback(emitter))
        }
    }

    private class TuneInCallback(private val emitter: FlowableEmitter<List<SearchItem>>) : TuneInListener {

        /**
         * The key and type are read from the helper again when the response arrives, not captured
         * when the request was sent.
         */
        override fun onSuccess(result: TuneInGenreSearchResult) {
            // 存储当前源下所有信息流结果
            saveResult(SearchSource.helper.searchKey, result)
            // 获取最新的列表
            val list = selectResultList(result)
            // 返回最新列表
            emitResults(list, emitter)
        }

        override fun onError(e: Exception) {
            // Failures go through the normal emit path with a null list instead of
            // emitter.onError.
            emitResults(null, emitter)
        }
    }
}
