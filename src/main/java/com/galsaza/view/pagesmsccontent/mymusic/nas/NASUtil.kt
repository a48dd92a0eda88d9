/*
 * Runs a repeating UPnP media server search on the main looper, with an optional Plex mDNS search
 * alongside it. startSearchDms resets state, fires the first tick at once and starts the Plex
 * search when enabled. Each tick runs one control point search and schedules the next one, until
 * the limit posts a stop message that clears the timer and ends the Plex search.
 */
package com.galsaza.view.pagesmsccontent.mymusic.nas

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.galsaza.app.WAApplication
import com.galsaza.service.online_service.plex.LPPlexDevice
import com.galsaza.utils.device.MDNSUtil
import config.AppConfig
import logging.Logger2
import app.plex.DeviceSearchCallback

object NASUtil {
    /**
     * Counts ticks handled since the last clearSearch and is checked against maxTicks after each
     * search.
     */
    private var tickCount: Int = 0
    private var tickMillis = 1000L
    private var maxTicks: Int = 6


    private const val msgTick: Int = 1
    private const val msgStop: Int = 2

    /**
     * Because the handler is bound to the main looper, tick handling, searches and the counter
     * update all run on the main thread.
     */
    private val timeHandler: Handler by lazy {
        TickHandler(Looper.getMainLooper())
    }

    private class TickHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            Logger2.e(
                "MediaServer",
                "NASUtil.timeHandler type = " + msg.what
            )
            if (msg.what == msgTick) {
                searchDms()

                // count the triggered searches; schedule the next tick until the maximum is reached, then stop
                tickCount++
                if (tickCount >= maxTicks) {
                    this.sendEmptyMessage(msgStop)
                } else {
                    // With tickMillis at 1000 the next tick comes 10 * 1000 = 10000 ms later, so
                    // ticks run at 0, 10, 20, 30, 40 and 50 s, and the sixth posts msgStop instead
                    // of another tick.
                    sendEmptyMessageDelayed(msgTick, 10 * tickMillis)
                }
            } else if (msg.what == msgStop) {
                stopSearchDms()
            }
        }
    }

    private fun searchDms() {
        // A skipped tick still counts toward maxTicks, so a background app or lost Wi-Fi shortens
        // the search window rather than pausing it.
        if(!AppUtils.isAppForeground() || !NetworkUtils.isWifiConnected()){
            return
        }
        if (WAApplication.instance.upnpService != null) {
            Logger2.e(
                "MediaServer",
                "NASUtil.searchDMS"
            )
            WAApplication.instance.upnpService.getControlPoint().search()
        }
    }

    @JvmStatic
    fun startSearchDms() {
        Logger2.e(
            "MediaServer",
            "NASUtil.startSearchDMS"
        )

        // Clearing first drops any pending tick, so calling start again runs one tick chain
        // counted from zero.
        clearSearch()
        timeHandler.sendEmptyMessage(msgTick)
        if (AppConfig.plexEnabled) {
            // These callbacks only log; found Plex devices are not stored here.
            MDNSUtil.searchPlex(object : DeviceSearchCallback {
                override fun plexServiceUpdate(lpPlexDevice: LPPlexDevice) {
                    Logger2.e(
                        "MediaServer",
                        "searchLPPlexService.plexServiceUpdate"
                    )
                }

                override fun plexServiceAdd(lpPlexDevice: LPPlexDevice) {
                    Logger2.e(
                        "MediaServer",
                        "searchLPPlexService.plexServiceAdd"
                    )
                }

                override fun plexServiceRemove(lpPlexDevice: LPPlexDevice) {
                    Logger2.e(
                        "MediaServer",
                        "searchLPPlexService.plexServiceRemove"
                    )
                }
            })
        }
    }

    /**
     * TickHandler also calls this when the limit is hit, which ends the Plex search together with
     * the timer.
     */
    fun stopSearchDms() {
        Logger2.e(
            "MediaServer",
            "NASUtil.stopSearchDMS"
        )
        clearSearch()
        if (AppConfig.plexEnabled) {
            MDNSUtil.stopPlexSearch()
        }
    }

    /**
     * Reset the property tickCount, and clear the pending messages of timeHandler
     */
    private fun clearSearch() {
        Logger2.e(
            "MediaServer",
            "NASUtil.clear"
        )
        tickCount = 0
        timeHandler.removeCallbacksAndMessages(null)
    }

}
