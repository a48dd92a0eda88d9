/*
 * Adds a chosen track to the current device's play queue. First it rewrites local-source URIs with
 * the device IP and checks that a device exists and reports a song-list play medium. It also
 * checks that the track is not the one already playing. Then it browses the device queue
 * asynchronously. If an entry matches, it fetches that queue position before starting playback;
 * otherwise it starts playback directly. Every asynchronous outcome ends in showFailure or
 * showNextToPlay, which move to the UI thread to hide the loading indicator and show a toast.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import android.app.Activity
import android.text.TextUtils
import app.resources3.ResourceUtils
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.service.DeviceService
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.utils.NetworkUtils2
import audio.SourceConstants
import callback.ResultCallback
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import p9.ThreadUtils2
import utils.AppUtils2

/**
 * The activity hosts the loading indicator and the already-playing dialog, and is passed when
 * hiding the loading indicator.
 */
class PlayQueueAdder(private val activity: Activity) {

    /** 创建当前队列封装对象 */
    private fun createCurrentQueueItem(): SourceItemBase {
        // A new descriptor is built on every call, so the two play paths never share one mutable
        // instance.
        val queueItem = SourceItemBase()
        queueItem.Name = "CurrentQueue"
        queueItem.Quality = "2"
        queueItem.Source = ""
        queueItem.SearchUrl = ""
        queueItem.isRadio = false

        return queueItem
    }

    /** 显示播放失败信息 */
    private fun showFailure(throwable: Throwable) {
        // The queue callbacks are not assumed to run on the main thread, so hiding the loading
        // indicator and the toast are posted to the UI thread; the user sees a generic failure
        // string only.
        AppUtils2.runOnUiThread {
            ThreadUtils2.hideLoading(activity)

            AppUtils2.showToast(ResourceUtils.getString("content_Added_failed"))
        }
    }

    /** 显示播放成功信息 */
    private fun showNextToPlay(title: String?) {
        AppUtils2.runOnUiThread {
            ThreadUtils2.hideLoading(activity)

            // The localized prefix and the title are joined with one space; a null title is
            // appended as the text "null" by Kotlin string concatenation.
            AppUtils2.showToast(ResourceUtils.getString("content_Next_To_Play") + " " + title)
        }
    }

    /** 将选中的歌曲加入当前播放队列 */
    fun addAlbumToQueue(originAlbum: AlbumInfo) {
        // albumInfo may be replaced by the resolved value below, and all later comparisons and
        // play calls use that value, not originAlbum.
        var albumInfo = originAlbum

        /*
         * 如果当前为本地播放列表，URI需要替换 IP 地址
         */
        var ssidIp = ""
        // ssidIp stays empty for non-local sources, and also when the lookup returns empty; in
        // both cases the isNotEmpty check skips the URI rewrite.
        if (albumInfo.sourceType == SourceConstants.localSourceType) {
            ssidIp = NetworkUtils2.getDeviceIpAddress(WAApplication.instance)
        }
        if (AppUtils2.isNotEmpty(ssidIp)) {
            albumInfo = PlaybackQueueHelper.resolveAlbumUri(albumInfo.sourceType, ssidIp, albumInfo)
        }

        // This return happens before any loading indicator is shown, so there is nothing to hide.
        val device = WAApplication.instance.currentDevice
        if (device == null) {
            AppUtils2.showToast(ResourceUtils.getString("content_Unable_to_complete_this_operation"))
            return
        }

        /*
         * 检测播放列表添加权限
         */
        if (!(device.devInfoExt.dlnaPlayMedium.contains("SONGLIST-NETWORK")
                    || device.devInfoExt.dlnaPlayMedium.contains("SONGLIST-LOCAL"))
        ) {
            // Reached when dlnaPlayMedium contains neither SONGLIST-NETWORK nor SONGLIST-LOCAL;
            // containing either one is enough to continue.
            AppUtils2.showToast(ResourceUtils.getString("content_Unable_to_complete_this_operation"))
            return
        }

        /*
         * 检测是否正在播放
         * 当前播放歌曲标题、专辑、艺术家均与选中的相同，则认为正在播放
         */
        //系统返回的信息
        val currentAlbumInfo = WAApplication.instance.currentDevice.devInfoExt.albumInfo
        // Title, album and artist must all be equal, and creator is not considered here; two null
        // albums count as equal under Kotlin ==.
        if ((currentAlbumInfo.title == albumInfo.title
                    && currentAlbumInfo.album == albumInfo.album
                    && currentAlbumInfo.artist == albumInfo.artist)
        ) {
            WAApplication.instance.showDialogTip(
                activity,
                true,
                ResourceUtils.getString("content_The_music_is_playing")
            )
            return
        }

        /*
         * Step 1. 首先获取当前队列中的所有歌曲
         */
        ThreadUtils2.showLoading(activity, 15000L)
        // Every branch below ends in showFailure or showNextToPlay, so the loading indicator shown
        // just above is always hidden by a callback.
        PlaybackQueueHelper.browseCurrentQueue(object : DeviceService.PlayQueueCallback {
            override fun onSuccess(currentQueueItem: SourceCurrentQueueItem) {
                val trackList: MutableList<AlbumInfo> =
                    ArrayList()
                // Entries with both creator and artist empty get "<unknown>" in both fields on the
                // entry objects themselves, so a selected track with "<unknown>" as artist or
                // creator can match them.
                for (i in currentQueueItem.tracksList.indices) {
                    val queueInfo: AlbumInfo =
                        currentQueueItem.tracksList[i]
                    if (TextUtils.isEmpty(queueInfo.creator) && TextUtils.isEmpty(queueInfo.artist)) {
                        queueInfo.creator = "<unknown>"
                        queueInfo.artist = "<unknown>"
                    }
                    trackList.add(queueInfo)
                }

                /*
                 * Step 2. 查找选中的歌曲是否位于当前前列表中
                 * - 如果在，直接切歌
                 * - 如果不在，添加到当前播放的后面，并播放
                 */
                var index = 1
                // index starts at 1 and grows once per non-matching entry, so it is the 1-based
                // queue position; a match on the third entry fetches range 3 to 3.
                for (queueInfo in trackList) {
                    // Title and album must be equal, plus either artist or creator, so an entry
                    // with a different artist but the same creator still matches.
                    if ((queueInfo.title == albumInfo.title
                                && queueInfo.album == albumInfo.album
                                && (queueInfo.artist == albumInfo.artist
                                || queueInfo.creator == albumInfo.creator))
                    ) {
                        /*
                         * 队列中已包含此歌曲，直接切歌
                         */
                        PlaybackQueueHelper.fetchQueueRange(
                            index,
                            index,
                            object : ResultCallback<Map<String, Any>> {
                                override fun onFailure(failure: Throwable) {
                                    showFailure(failure)
                                }

                                override fun onSuccess(data: Map<String, Any>) {
                                    val queueItem = createCurrentQueueItem()
                                    // Playback starts only after the range fetch succeeds; a
                                    // failed fetch goes to showFailure without playing.
                                    PlaybackQueueHelper.playAlbumFromQueue(
                                        queueItem,
                                        albumInfo,
                                        1,
                                        object : ResultCallback<Map<String, Any>> {
                                            override fun onFailure(failure: Throwable) {
                                                showFailure(failure)
                                            }

                                            override fun onSuccess(data: Map<String, Any>) {
                                                showNextToPlay(albumInfo.title)
                                            }
                                        })
                                }
                            })
                        // Leaving onSuccess at the first match ignores any later duplicate entries
                        // and keeps the direct-play path below from also running.
                        return
                    }
                    index++
                }

                /*
                 * 队列中不包含此歌曲，直接播放此歌曲
                 */
                val queueItem = createCurrentQueueItem()
                // Reached when no entry matches, including an empty queue where the loop body
                // never runs.
                PlaybackQueueHelper.playAlbumFromQueue(
                    queueItem,
                    albumInfo,
                    1,
                    object : ResultCallback<Map<String, Any>> {
                        override fun onFailure(failure: Throwable) {
                            showFailure(failure)
                        }

                        override fun onSuccess(data: Map<String, Any>) {
                            showNextToPlay(albumInfo.title)
                        }
                    })
            }

            // A failed browse hides the loading indicator and shows a toast, without trying to
            // play.
            override fun onFailure(failure: Throwable) {
                showFailure(failure)
            }
        })
    }
}
