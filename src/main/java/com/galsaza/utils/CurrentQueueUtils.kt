package com.galsaza.utils

import com.galsaza.app.WAApplication
import com.galsaza.model.playviewmore.PlayMoreCurrentQueue
import com.galsaza.service.DeviceService
import com.galsaza.service.PlaybackQueueHelper
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem

/**
 * Keeps WAApplication.playQueue, the app's copy of the current device's play queue: refresh
 * browses the queue again and stores what it reports; reset drops it when another device is chosen.
 */
class CurrentQueueUtils private constructor() {

    fun refresh() {
        PlaybackQueueHelper.browseCurrentQueue(object : DeviceService.PlayQueueCallback {
            override fun onSuccess(queue: SourceCurrentQueueItem?) {
                if (queue == null) return
                val playQueue = PlayMoreCurrentQueue()
                playQueue.loginUserName = queue.userID
                playQueue.search_url = queue.SearchUrl
                playQueue.lastPlayIndex = queue.LastPlayIndex
                playQueue.radio = queue.isRadio
                playQueue.tracknum = queue.TrackNumber
                playQueue.currentpage = queue.CurrentPage.toString()
                playQueue.totalpages = queue.TotalPages.toString()
                playQueue.listname = queue.Name
                WAApplication.instance.playQueue = playQueue
            }

            override fun onFailure(error: Throwable?) {
                // The last known queue stays in place.
            }
        })
    }

    fun reset() {
        WAApplication.instance.playQueue = null
    }

    companion object {
        @JvmStatic
        val instance: CurrentQueueUtils by lazy { CurrentQueueUtils() }
    }
}
