/*
 * Runs one index pass over a NAS server and reports progress to a listener. start walks the
 * server's folders through IndexWorker and feeds each batch of tracks into WorkFactory. When the
 * folder walk completes, any playlists it found are walked in a second pass. The results are then
 * saved, reported as final counts and as an analytics event, and the worker removes itself from
 * the shared worker map. The listener is wrapped in RebootCountdownTimer, and restart can swap it
 * for a new one partway through the run.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index

import com.galsaza.model.ContentItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.PlaylistEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.worker.IndexWorker
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.worker.WorkFactory
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DidlUtils
import app.analytics.TrackReporter
import utils.AppUtils2
import yk.ProgressListener
import yk.RebootCountdownTimer

class Worker(private val server: NasServer, private var callback: ProgressListener?) {

    /**
     * Set when the worker is constructed and never reset, so the duration reported covers the
     * whole run, including any restarts.
     */
    private var startTime: Long = System.currentTimeMillis()

    /**
     * Built from the callback current at first use; restart later changes its callback field
     * instead of building a new wrapper.
     */
    private val callbackUi by lazy { RebootCountdownTimer(callback) }

    private val executor by lazy { IndexWorker() }
    private val resultFactory by lazy { WorkFactory() }

    /**
     * Ends a run that produced nothing: it skips the database save and the onFinished notice and
     * only tears down.
     */
    private fun finishEmpty() {
        finishWith(IndexResult(0))
    }

    /**
     * Saves first, so the final count read next, with true as its second argument where progress
     * reports pass false, reflects the finished pass.
     */
    private fun finishIndex() {
        AppUtils2.log("IndexWorker.Worker.doFinallyCompleted")
        val factory = resultFactory
        factory.saveToDb(server)
        val result = factory.getCountResult2(server, true)
        callbackUi.onFinished(result)
        finishWith(result)
    }

    /**
     * Shared teardown: it records analytics, resets the executor and drops this worker from the
     * map, so the next IndexStarter.start launches a new worker.
     */
    private fun finishWith(result: IndexResult?) {
        reportStats(result)
        executor.reset()
        workers().remove(server.uuid)
    }

    /**
     * This only warns the listener; indexing goes on either way.
     */
    private fun checkLowMemory() {
        // threshold of 400 MB available memory
        if (AppUtils2.isLowMemory(400L * 1024 * 1024)) {
            AppUtils2.log("IndexWorker.Worker.isLowMemory.AvailMemory = " + AppUtils2.availableMemory() / (1024 * 1024) + "MB")
            callbackUi.onLowMemory()
        }
    }

    /**
     * Starts the folder pass from the server's root item; only items DidlUtils treats as folders
     * are descended into.
     */
    private fun runIndex(item: ContentItem) = executor.load(server, item, object : IndexWorker.Listener {
        override fun getInitialItems(server: NasServer?): List<*>? = IndexClient.getWindowsPresetItems(server)
        override fun accept(item: ContentItem): Boolean = DidlUtils.isFolder(item)
        override fun getPendingCount(): Int = resultFactory.getTrackCount()

        // Each batch is stored before anything else; a batch that is not the last only pushes
        // interim counts.
        override fun onResult(parent: ContentItem, resultList: List<ContentItem>, completed: Boolean) {
            resultFactory.addTracks(server, parent, resultList, completed)
            if (!completed) {
                reportCountResult()
            } else {
                handleCompletion()
            }
        }

        // Errors on requests that are not the last are ignored. On the last one, a run with zero
        // tracks fails and ends empty, while a run that gathered any tracks completes normally.
        override fun onError(parent: ContentItem, failure: Throwable, completed: Boolean) {
            if (!completed) return
            if (resultFactory.getTrackCount() == 0) {
                AppUtils2.log("IndexWorker.Worker.startIndex.onFailure")
                callbackUi.onFailure(failure)
                finishEmpty()
            } else {
                handleCompletion()
            }
        }

        override fun onPageLoaded(array: Int) {
            callbackUi.onCountResult(resultFactory.createCountResult(array))
        }

        // When playlists were collected, finishing is left to the playlist pass, which calls
        // finishIndex itself.
        private fun handleCompletion() {
            val list = resultFactory.getPlaylists()
            if (AppUtils2.isNotEmpty(list)) startPlaylistIndex(list)
            else {
                AppUtils2.log("IndexWorker.Worker.startIndex.doCompleted")
                finishIndex()
            }
        }

        private fun reportCountResult() = callbackUi.onCountResult(resultFactory.getCountResult2(server, false))
    })

    /**
     * Second pass: it turns playlist entities into content items for the server's service, stores
     * each batch as playlist mappers, and finishes on the last batch.
     */
    private fun startPlaylistIndex(playlists: Collection<PlaylistEntity>) {
        AppUtils2.log("IndexWorker.Worker.startIndexMapper.start")
        val list = PlaylistEntity.toContentItemList(server.service, playlists)
        executor.loadList(server, list) { parent, list, completed ->
            this@Worker.resultFactory.addPlaylistMappers(server, parent, list, completed)
            if (completed) {
                finishIndex()
            }
        }
    }

    /**
     * Does nothing when result is null; the duration is in milliseconds since startTime.
     */
    private fun reportStats(result: IndexResult?) {
        result ?: return
        val l = System.currentTimeMillis() - startTime
        val count = executor.maxCount
        val count1 = executor.itemCount
        val counter = executor.requestCount
        val event = TrackReporter.nasIndexEvent()
            .putParam("modelName", server.modelName)
            .putParam("duration", l)
            .putParam("totalSongs", result.totalSongs)
            .putParam("totalPlaylists", result.totalPlaylists)
            .putParam("directoryDepth", count)
            .putParam("requestCount", count1)
            .putParam("requestFailCount", counter)
        event.send()
    }

    /**
     * Acts only when the listener has changed. It cancels the old listener, points callbackUi at
     * the new one, then sends onStart and the current interim count so the new listener catches
     * up. The indexing itself continues untouched.
     */
    @Synchronized
    fun restart(newCallback: ProgressListener?) {
        AppUtils2.log("IndexWorker.Worker.reStart")
        if (callback != newCallback) {
            Runtime.getRuntime().gc()
            checkLowMemory()
            callbackUi.onCancel()
            callbackUi.callback = newCallback
            callback = newCallback
            callbackUi.onStart()
            val result: IndexResult = resultFactory.getCountResult2(server, false)
            callbackUi.onCountResult(result)
        }
    }

    /**
     * Called by IndexStarter after registration; the gc call is only a hint to the runtime.
     */
    fun start() {
        AppUtils2.log("IndexWorker.Worker.start")
        Runtime.getRuntime().gc()
        checkLowMemory()
        callbackUi.onStart()
        val item = server.toContentItem()
        runIndex(item)
    }
}
