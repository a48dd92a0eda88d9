/*
 * Drives the unified search across music sources and feeds the results into Flowable emitters.
 * startUnifiedSearch asks UnifiedSearchManager for every source at once. StartSearchCallback then
 * turns each reply's preset name into a source key and emits its items through the shared helper,
 * replacing failures with an empty list. createSearchFlowable instead pages through one source: it
 * maps the source back to a preset name, and LoadMoreCallback emits each non-empty page and
 * completes on the last. Both paths build items with the helper's current search type.
 */
package com.galsaza.view.pagesmsccontent.search.utils

import callback2.DataCallback
import com.galsaza.action.unifiedsearch.UnifiedSearchManager
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import search.SearchItem2
import search.SearchResult2

/**
 * createSearchFlowable sends no request until it is subscribed, and each subscription starts a new
 * one. It runs on the io scheduler and delivers on the main thread. BUFFER keeps every page
 * emitted before the downstream requests it.
 */
object UnifiedSearchHelper : SearchSource() {

    /**
     * 执行 UnifiedSearch 信息流.
     *
     * 1. 根据来源查找 PresetName，请求 UnifiedSearch 接口
     * 2. 请求之后执行 [LoadMoreCallback.onSuccess]，推送本次结果或结束
     *
     * @param source 来源
     * @param searchType 搜索类型
     */
    private fun searchAndEmit(source: String, searchType: Int, emitter: FlowableEmitter<List<SearchItem>>) {
        // 请求来源通用方法
        val presetName = SearchSourceConfig.findPresetNameBySource(source)
        // presetName is null for a source with no alias, e.g. "deezer2", and is passed on as is.
        UnifiedSearchManager.search(presetName, searchType, LoadMoreCallback(source, emitter))
    }

    /**
     * 构建结果列表
     */
    fun buildResultList(source: String, result: SearchResult2): List<SearchItem> {
        val list = result.musicList
        // An empty source means getSourceKey did not know the reply's preset name, so that result
        // yields an empty list.
        if (source.isEmpty()) return arrayListOf()

        val helper = SearchSource.helper
        // Uses the helper's current search type, not the searchType given to createSearchFlowable.
        return helper.toSearchItems(source, helper.searchType, list)
    }

    /**
     * 推送List
     */
    fun emitResult(source: String, result: SearchResult2, emitter: FlowableEmitter<List<SearchItem>>) {
        if (emitter.isCancelled) {
            return
        }

        // 构建结果列表
        val resultList: List<SearchItem> = buildResultList(source, result)

        // 推送
        SearchSource.helper.emitResults(source, resultList, emitter)
    }

    /**
     * 创建执行 UnifiedSearch 的 Flowable
     * @param source 搜索来源
     * @param searchType 搜索类型
     * @return Flowable<List<SearchItem>>
     */
    fun createSearchFlowable(source: String, searchType: Int): Flowable<List<SearchItem>> = Flowable.create<List<SearchItem>>(
        { emitter -> searchAndEmit(source, searchType, emitter) },
        BackpressureStrategy.BUFFER
    ).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * 开始 UnifiedSearch 搜索（执行即可，回调中处理各分组）
     */
    fun startUnifiedSearch(emitter: FlowableEmitter<List<SearchItem>>) {
        val helper = SearchSource.helper

        val searchKey = helper.searchKey
        val searchType = helper.searchType
        // Besides the key and type, the request carries the uuid of the helper's current device.
        val searchItem = SearchItem2(searchKey, searchType, helper.getCurrentDevice().uuid)

        // 请求所有来源
        UnifiedSearchManager.searchAll(searchItem, StartSearchCallback(emitter))
    }

    /**
     * 加载更多回调
     */
    private class LoadMoreCallback(
        private val source: String,
        private val emitter: FlowableEmitter<List<SearchItem>>
    ) : DataCallback {

        override fun onSuccess(result: SearchResult2) {
            // A missing musicList or list counts as zero items, which ends paging below.
            val size = result.musicList?.list?.size ?: 0
            Logger2.log("Music-Search", "UnifiedSearch:loadMore:onSuccess:source=$source,size=$size")

            if (emitter.isCancelled) return

            //有没有下一页：status各分组中，为值"done"则无下一页；list返回的数量为零，则无下一页。
            if (size != 0) {
                // 推送本次结果
                val resultList: List<SearchItem> = buildResultList(source, result)
                // Pages go straight to emitter.onNext, not through helper.emitResults as in the
                // start search.
                emitter.onNext(resultList)
            }
            // Traced: 20 items with a status other than "done" emits and keeps the stream open; 20
            // items with "done" emits, then completes; 0 items completes without emitting.
            if (result.status == "done" || size == 0) {
                // 全部加载完了
                emitter.onComplete()
            }
        }

        override fun onError(e: Throwable, sourceType: String) {
            Logger2.log("Music-Search", "UnifiedSearch:loadMore:onFailed:e=$e")
            // Unlike the start search, a failure here ends the stream with an error.
            emitter.onError(e)
        }
    }

    /**
     * 开始搜索回调
     */
    private class StartSearchCallback(private val emitter: FlowableEmitter<List<SearchItem>>) : DataCallback {

        override fun onSuccess(result: SearchResult2) {
            // A preset name with no alias, such as "SPOTIFY", gives an empty source, which
            // buildResultList turns into an empty list.
            val source = SearchSourceConfig.getSourceKey(result.sourceType)

            val size = result.musicList?.list?.size
            Logger2.log("Music-Search", "UnifiedSearch:startUnifiedSearch:onSuccess:source=$source,size=$size")

            // 发射结果
            emitResult(source, result, emitter)
        }

        override fun onError(e: Throwable, sourceType: String) {
            Logger2.log("Music-Search", "startUnifiedSearch:onFailed:$sourceType-$e")
            if (emitter.isCancelled) return
            // A failed source becomes an empty list, so the failure does not end the stream.
            emitter.onNext(arrayListOf())
        }
    }

}
