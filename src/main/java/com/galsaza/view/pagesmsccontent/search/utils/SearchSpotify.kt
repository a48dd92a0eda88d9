/*
 * Fetches further pages of Spotify search results, 50 at a time, and emits them as SearchItem
 * lists, with no cache. loadMore sets the shared genreType offset and opens a Flowable that sends
 * the request. ResultCallback advances the offset by each page's size before the handler completes
 * the stream at the header's track total.
 */
package com.galsaza.view.pagesmsccontent.search.utils

import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import res.ids.SpotifyService
import app.callback.PlayMusicListCallback

object SearchSpotify : SearchSource() {
    private fun emitResult(result: LPPlayMusicList, emitter: FlowableEmitter<List<SearchItem>>) {
        if (emitter.isCancelled) return

        // The category is the requested searchType, not the type of the first item.
        val searchItems = helper.toSearchItems("Spotify", searchType, result)
        helper.emitResults("Spotify", searchItems, emitter)
    }

    private fun requestMore(emitter: FlowableEmitter<List<SearchItem>>) = request({ result ->
        val searchItems = helper.toSearchItems("Spotify", searchType, result)
        emitter.onNext(searchItems)

        // A missing totalTracks counts as 0, so the stream completes after this page; a
        // non-numeric value makes parseInt throw NumberFormatException.
        val totalTracksInt = result.header?.totalTracks?.let { Integer.parseInt(it) } ?: 0
        // genreType already includes this page, e.g. loadMore(50) with 30 items and a total of 80
        // gives 80 >= 80, which completes.
        if (genreType >= totalTracksInt) {
            emitter.onComplete()
        }
    }, {
        emitter.onError(it)
    })

    private fun request(
            handler: (LPPlayMusicList) -> Unit,
            errorHandler: (Exception) -> Unit = {}
    ) {
        SpotifyService.search(searchKey, searchType, genreType, 50, ResultCallback(handler, errorHandler))
    }

    fun loadMore(index: Int): Flowable<List<SearchItem>> {
        genreType = index
        return Flowable.create<List<SearchItem>>({ emitter -> requestMore(emitter) }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    internal class ResultCallback(private val successHandler: (LPPlayMusicList) -> Unit,
                                  private val errorHandler: (Exception) -> Unit) : PlayMusicListCallback {
        override fun onError(e: Exception) {
            Logger2.log("Music-Search", "SearchSpotify:onFailed:e=${e.message}")
            errorHandler(e)
        }

        override fun onSuccess(result: LPPlayMusicList) {
            val size = result.list?.size ?: 0
            // This runs before successHandler, so requestMore's completion check sees the offset
            // after this page.
            genreType += size
            Logger2.log("Music-Search", "SearchSpotify:onSuccess:size=${size}")
            successHandler(result)
        }

    }
}
