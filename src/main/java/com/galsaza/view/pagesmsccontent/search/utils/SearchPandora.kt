/*
 * Pandora counterpart of the same search flow. search returns if the service is disabled or no
 * user id loads, emits the cached result for the current key and type if there is one, and
 * otherwise resets genreType and calls requestPage. requestPage passes the key to
 * PandoraService.search with a callback that handles only onError, logging the message and handing
 * the exception to onFailure.
 */
package com.galsaza.view.pagesmsccontent.search.utils

import app.callback6.FailureCallback
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.unifiedsearch.model.UnifiedSearchResult
import com.galsaza.model.local_music.LocalMusicHelper
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import io.reactivex.FlowableEmitter
import logging.Logger2
import pandora.service.PandoraService

object SearchPandora:SearchSource() {

    /**
     * Per-user map from search key to UnifiedSearchResult, read back through getResult's cast.
     */
    private val resultCache = mutableMapOf<String,Any>()

    private fun emitResult(result: LPPlayMusicList?, emitter: FlowableEmitter<List<SearchItem>>) {
        // Nothing is emitted once the subscriber has cancelled.
        if (emitter.isCancelled) return
        helper.emitResults("Pandora", helper.toSearchItems("Pandora", helper.searchType, result), emitter)
    }


    private fun requestPage(
        onSuccess: LPPlayMusicList.() -> Unit,
        onFailure: Exception.() -> Unit = {}
    ) {
        PandoraService.search(helper.searchKey, object : FailureCallback {
            override fun onError(e: Exception?) {
                Logger2.log("Music-Search","SearchPandora:onFailed:e=${e?.message}")
                (e ?: Exception()).apply(onFailure)
            }
        })
    }


    /**
     * The cache is keyed by userId; the result is null when nothing is stored for that user or
     * key.
     */
    fun getResult(key:String?) = (resultCache[userId] as? MutableMap<String, UnifiedSearchResult>)?.get(key)

    fun search(emitter: FlowableEmitter<List<SearchItem>>) {
        if(LocalMusicHelper.isServiceDisabled("Pandora2", null))return
        if(!loadUserId("Pandora2"))return
        val result=getResult(helper.searchKey)
        val resultWithType=result?.getResultWithType(helper.searchType)
        if(resultWithType==null) {
            genreType=0
            requestPage({ emitResult(this, emitter) })
        }else{
            // The cached item count becomes the offset, the same as in the Deezer2 source.
            genreType=resultWithType.getList()?.size?:  0
            emitResult(resultWithType, emitter)
        }
    }

}
