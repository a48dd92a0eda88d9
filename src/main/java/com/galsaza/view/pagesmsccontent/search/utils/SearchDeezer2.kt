/*
 * Runs a paged search against the Deezer-backed source for the helper's current key and type,
 * caching results per user. search returns early if the service is disabled or no user id loads,
 * emits a cached result if one exists, and otherwise requests the first page through
 * LPMSDeezerManager.searchByType. requestPage saves the first page and appends later ones, adding
 * each page's size to the inherited genreType offset. createFlowable serves further pages:
 * fetchNextPage follows the cached header's next link, appends the page to the cache and emits it,
 * or completes when no link remains.
 */
package com.galsaza.view.pagesmsccontent.search.utils

import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerResult
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.unifiedsearch.model.UnifiedSearchResult
import com.galsaza.model.local_music.LocalMusicHelper
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import j6.DeezerResponseListener
import app.callback6.MusicListCallback
import logging.Logger2

object SearchDeezer2:SearchSource() {
    /**
     * Maps a user id to a map from search key to UnifiedSearchResult, typed as Any, so getResult
     * casts it back.
     */
    private val resultCache = mutableMapOf<String,Any>()

    private fun saveResult(key:String?,result: LPPlayMusicList?){
        if(key.isNullOrEmpty())return
        val oldResult=getResult(key)?: UnifiedSearchResult()
        oldResult.setResultWithType(helper.searchType,result)
        resultCache[userId] = mutableMapOf(key to oldResult)
    }

    private fun emitResult(result: LPPlayMusicList?, emitter: FlowableEmitter<List<SearchItem>>) {
        // Nothing is emitted once the subscriber has cancelled.
        if (emitter.isCancelled) return
        helper.emitResults("deezer2", helper.toSearchItems("deezer2", helper.searchType, result), emitter)
    }

    private fun fetchNextPage(emitter: FlowableEmitter<List<SearchItem>>) {
        val result=getResult(helper.searchKey)
        val header=result?.getResultWithType(helper.searchType)?.getHeader()
        // A non-empty next link means more pages exist. A Deezer header with no link ends the
        // stream. Any other header, or no cached result, emits nothing.
        if(header is DeezerPlayHeader&&!header.next.isNullOrEmpty()){
            LPMSDeezerManager.getDataOrFetch(header.next,object :
                DeezerResponseListener(){
                override fun onError(e: Exception?) {
                    emitter.onError(Throwable(e))
                }

                override fun onSuccess(result: String) {
                    val deezerResult= JsonUtils.fromJson<DeezerResult>(result,DeezerResult::class.java)
                    val lpPlayMusicList=deezerResult?.getLPPlayMusicList(header.fatherItem,header.next)
                    if(lpPlayMusicList!=null){
                        // Moves the cached header's next link on to the new page's link, so the
                        // following call fetches the page after this one.
                        lpPlayMusicList.getHeader()?.let {
                            if(it is DeezerPlayHeader){
                                header.next=it.next
                            }
                        }
                        getResult(helper.searchKey)?.loadMore(helper.searchType,lpPlayMusicList)
                        emitter.onNext(helper.toSearchItems("deezer2", helper.searchType, lpPlayMusicList))
                    }else{
                        // A response that does not parse into a list goes to onError, with the raw
                        // body as the message.
                        onError(Exception(result))
                    }
                }
            })
        }else if(header is DeezerPlayHeader){
            emitter.onComplete()
        }
    }

    private fun requestPage(
        onSuccess: LPPlayMusicList.() -> Unit,
        onFailure: Exception.() -> Unit = {}
    ) {
        val key = helper.searchKey
        LPMSDeezerManager.searchByType(key, helper.searchType, object : MusicListCallback{
            override fun onError(e: Exception?) {
                Logger2.log("Music-Search","SearchDeezer2:onFailed:e=${e?.message}")
                (e ?: Exception()).apply(onFailure)
            }

            override fun onMusicListLoaded(result: LPPlayMusicList?) {
                // genreType is a running item count, and 0 marks the first page: a first page of
                // 25 items is saved and sets it to 25, and a second page of 25 is appended and
                // sets it to 50.
                val pageSize:Int=result?.getList()?.size?:0
                // the first page replaces the cached result, later pages are appended to it
                if(genreType==0) {
                    saveResult(key, result)
                }else{
                    getResult(key)?.loadMore(helper.searchType, result)
                }
                genreType+=pageSize
                (result ?: LPPlayMusicList()).apply(onSuccess)
            }

        })
    }


    /**
     * The cache is keyed by userId; the result is null when nothing is stored for that user or
     * key.
     */
    fun getResult(key:String?) = (resultCache[userId] as? MutableMap<String,UnifiedSearchResult>)?.get(key)

    fun createFlowable(pageNo:Int): Flowable<List<SearchItem>> {
        // Sets the offset before subscription. Each subscriber runs fetchNextPage on the io
        // scheduler and receives items on the main thread.
        genreType=pageNo
        return Flowable.create<List<SearchItem>>({
            fetchNextPage(it)

        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun search(emitter: FlowableEmitter<List<SearchItem>>) {
        if(LocalMusicHelper.isServiceDisabled("Deezer2", null))return
        if(!loadUserId("Deezer2"))return

        // On a cache hit, the offset becomes the cached item count. For example, 40 cached items
        // set genreType to 40, so later pages are appended rather than saved over the result.
        val result=getResult(helper.searchKey)
        val resultWithType=result?.getResultWithType(helper.searchType)
        if(resultWithType==null) {
            genreType=0
            requestPage({ emitResult(this, emitter) })
        }else{
            genreType=resultWithType.getList()?.size?:  0
            emitResult(resultWithType, emitter)
        }

    }
}
