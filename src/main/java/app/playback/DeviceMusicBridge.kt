/*
 * Implements MusicBridge by sending play requests, account lookups and device commands to a
 * speaker taken from WAApplication, either the current or the selected device. Queue operations
 * first browse the device's current queue through PlaybackQueueHelper. They then build play data
 * with PlayMediaBuilder and hand it to PlaybackManager or back to PlaybackQueueHelper. When
 * StreamServiceManager reports no album title support, they fall back to pushToDevice. Command,
 * request and login calls share one pattern: pick a device, get its service provider, and turn a
 * non-empty "Result" entry into onDeviceChanged or anything else into onError.
 */
package app.playback

import android.text.TextUtils
import com.zentalia.lpmdpkit.bean.LPBaseDevice
import com.zentalia.lpmdpkit.bean.LPDeviceLoginData
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.service.DeviceService
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.utils.device.IPUtils
import app.resources3.ResourceUtils
import app.soundcloud.SoundCloudHelper
import tidal.TidalHelper
import amazonmusic.AmazonMusicHelper
import tunein.TuneInHelper
import pandora.PandoraHelper
import ixsavex.IxsaVexHelper
import callback.ResultCallback
import lp.callback.DeviceCallback
import lp.callback.StringCallback
import strings.MusicBridge
import strings.PlayMediaBuilder
import v4.AppContext
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem

/**
 * Holds no state of its own; every call rereads the device from WAApplication, so a device switch
 * between calls takes effect on the next call.
 */
class DeviceMusicBridge : MusicBridge {
    override fun addToQueue(playData: LPPlayMusicList?) {
        // Without album title support the queue is not browsed at all, and the whole list is
        // pushed in one go.
        if (StreamServiceManager.hasAlbumTitle() == false) {
            pushToDevice(playData)
            return
        }
        PlaybackQueueHelper.browseCurrentQueue(object : DeviceService.PlayQueueCallback {
            override fun onSuccess(queueItem: SourceCurrentQueueItem?) {
                val tracks = queueItem?.tracksList
                // A missing or empty current queue counts as a failure; the method does not start
                // a new queue.
                if (tracks.isNullOrEmpty()) {
                    ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Added_failed"))
                    return
                }
                // Worked example: 950 queued tracks plus 60 new ones gives 1010, above the 1000
                // limit, so nothing is added, while 940 plus 60 gives exactly 1000 and passes.
                val total = (queueItem?.tracksList?.size ?: 0) + (playData?.list?.size ?: 0)
                if (total > 1000) {
                    // queue is out of range
                    ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Added_failed"))
                    return
                }
                // Chunk size depends on the service version: 200 tracks from version 1.1 onward,
                // 100 before it.
                val maxSize = if (StreamServiceManager.isServiceVersionAtLeast("1.1")) {
                    200
                } else {
                    100
                }
                val list = PlaybackManager.getInstance().splitList(playData?.getList(), maxSize)
                val codes = ArrayList<String?>()
                // The title is set before the loop, and every chunk below reuses this same header
                // object, so each built payload carries it.
                playData?.header?.setHeadTitle("CurrentQueue")
                list.forEach {
                    val data = PlayMediaBuilder.getInstance().buildPlayData(LPPlayMusicList().apply {
                        account = playData?.account
                        header = playData?.header
                        this.list = it
                    })
                    // buildPlayData may return null, so codes can hold null entries; only a
                    // completely empty list is rejected below.
                    codes.add(data?.playData)
                }
                if (codes.isNullOrEmpty()) {
                    ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Added_failed"))
                    return
                }
                // All chunk payloads go to PlaybackManager in a single call, starting at index 0.
                PlaybackManager.getInstance().playFromList(null, codes, 0)
            }

            override fun onFailure(reason: Throwable) {
                ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Added_failed"))
            }
        })
    }

    override fun playNext(playData: LPPlayMusicList?) {
        if (!StreamServiceManager.hasAlbumTitle()) {
            pushToDevice(playData)
            return
        }
        // Only the first track is compared and named in the toast; the rest of the list still
        // travels in playData.
        val nextSong = playData?.list?.firstOrNull()
        val source = playData?.account?.source
        val curTrack = WAApplication.instance.currentDevice?.devInfoExt?.albumInfo
        // If that track is what the device is already playing, nothing is queued.
        if (StreamServiceManager.isSameTrack(source, nextSong, curTrack)) {
            ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_The_music_is_playing"))
            return
        }

        PlaybackQueueHelper.browseCurrentQueue(object : DeviceService.PlayQueueCallback {
            override fun onSuccess(queueItem: SourceCurrentQueueItem?) {
                // index ends as the 1-based position of the first matching track: a match at the
                // third entry stops it at 3, and with no match it becomes queue size plus 1.
                var index = 1
                var inQueue = false
                queueItem?.tracksList?.forEach {
                    // Tracks with neither creator nor artist are filled with a placeholder in
                    // place, before the comparison, so isSameTrack sees non-empty values.
                    if (it.creator.isNullOrEmpty() && it.artist.isNullOrEmpty()) {
                        it.creator = "<unknown>"
                        it.artist = "<unknown>"
                    }
                    // Once a match is found, inQueue stays true and later tracks are no longer
                    // compared.
                    if (!inQueue) {
                        inQueue = StreamServiceManager.isSameTrack(playData?.account?.source, nextSong, it)
                    }
                    if (!inQueue) {
                        index++
                    }
                }
                // The empty-queue check comes after the loop, because the loop simply does nothing
                // on a null or empty list.
                if (queueItem?.tracksList.isNullOrEmpty()) {
                    ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Added_failed"))
                    return
                }
                playData?.header?.setHeadTitle("CurrentQueue")
                if (!inQueue) {
                    val data = PlayMediaBuilder.getInstance().buildPlayData(playData)
                    // The built payload is sent with position argument 1 in both branches, and the
                    // success toast names the first track.
                    PlaybackQueueHelper.playQueueContext(data?.playData, 1, object : ResultCallback<Map<*, *>?> {
                        override fun onSuccess(map: Map<*, *>?) {
                            val s = "${ResourceUtils.getString("content_Next_To_Play")} "
                            ToastUtils2.show(AppContext.context, s + nextSong?.trackName)
                        }

                        override fun onFailure(throwable: Throwable) {
                            ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Added_failed"))
                        }

                    })
                } else {
                    // already in the queue
                    PlaybackQueueHelper.fetchQueueRange(index, index, object : ResultCallback<Map<*, *>?> {
                        // The same payload is sent only after the one-item range at the matched
                        // position has been fetched; a failed fetch ends with the failure toast.
                        override fun onSuccess(map: Map<*, *>?) {
                            val data = PlayMediaBuilder.getInstance().buildPlayData(playData)
                            PlaybackQueueHelper.playQueueContext(data?.playData, 1, object : ResultCallback<Map<*, *>?> {
                                override fun onSuccess(map: Map<*, *>?) {
                                    val s = "${ResourceUtils.getString("content_Next_To_Play")} "
                                    ToastUtils2.show(AppContext.context, s + nextSong?.trackName)
                                }

                                override fun onFailure(throwable: Throwable) {
                                    ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Added_failed"))
                                }

                            })
                        }

                        override fun onFailure(throwable: Throwable) {
                            ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Added_failed"))
                        }

                    })
                }
            }

            override fun onFailure(reason: Throwable) {
                ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Added_failed"))
            }
        })
    }

    override fun fetchUserInfo(source: String, callback: StringCallback?) {
        val selDev = WAApplication.instance.selectedDevice
        val curDev = WAApplication.instance.currentDevice
        var dev = curDev
        // Device choice follows AppContext.useSelectedDevice, as in the other device methods here.
        if (AppContext.useSelectedDevice) {
            dev = selDev
        }
        // Source names are matched ignoring case; a name outside these six reaches no helper, and
        // the callback is not called.
        if (source.equals("Tidal", true)) {
            TidalHelper.getUserInfo(dev, callback)
        } else if (source.equals("Prime", true)) {
            AmazonMusicHelper.fetchUserInfo(dev, callback)
        } else if (source.equals("newTuneIn", true)) {
            TuneInHelper.fetchUserInfo(dev, callback)
        } else if (source.equals("SoundCloud", true)) {
            // The SoundCloud and IxsaVex helpers take an extra true argument, while the others
            // take only the device and the callback.
            SoundCloudHelper.fetchUserInfo(dev, true, callback)
        } else if (source.equals("Pandora2", true)) {
            PandoraHelper.fetchUserInfo(dev, callback)
        } else if (source.equals("IxsaVex", true)) {
            IxsaVexHelper.fetchUserInfo(dev, true, callback)
        }

    }

    override fun getCurrentUuid(): String {
        val dev: DeviceItem?
        val curDev = WAApplication.instance.currentDevice
        val selDev = WAApplication.instance.selectedDevice
        dev = if (AppContext.useSelectedDevice) {
            selDev
        } else {
            curDev
        }
        // Returns an empty string, not null, when no device is chosen or the device has no status.
        if (dev?.devStatus != null) {
            return dev.devStatus.uuid
        }
        return ""
    }

    override fun isLocalAddress(ip: String?): Boolean {
        // A null address is passed on as an empty string rather than rejected.
        return IPUtils.isOnLocalSubnet(ip ?: "")
    }

    override fun notifyStatus(uuid: String?, info: String?) {
        val device = WAApplication.instance.currentDevice
        // Status updates are forwarded only for the current device, whatever useSelectedDevice
        // says; a null or empty uuid on either side, or any mismatch, drops the update.
        if (device?.devStatus == null || TextUtils.isEmpty(device.devStatus.uuid) || TextUtils.isEmpty(uuid) || uuid != device.devStatus.uuid) {
            // not current device
            return
        }
        NotificationCenter.getInstance().post(LPMSNotification.builder().type(7).content(info).build())
    }

    /**
     * Unlike notifyStatus, there is no uuid check here; the uuid travels as the content and the
     * source travels separately.
     */
    override fun notifySourceChanged(uuid: String?, source: String?) {
        // The source list shows each service's account, so it is redrawn (type 7) when one changes.
        NotificationCenter.getInstance().post(LPMSNotification.builder().type(7).source(source).content(uuid).build())
    }

    override fun sendCommand(key: String?, callback: DeviceCallback?) {
        val selDev = WAApplication.instance.selectedDevice
        val curDev = WAApplication.instance.currentDevice
        val dev = if (AppContext.useSelectedDevice) {
            selDev
        } else {
            curDev
        }
        if (dev != null) {
            val service = WAApplication.instance.getOrCreateServiceProvider(dev)
            if (service != null) {
                // The key is passed to the provider's logout call; the result is handled the same
                // way as in sendToService and loginDevice.
                service.logout(key, object : ResultCallback<Map<*, *>?> {
                    override fun onSuccess(map: Map<*, *>?) {
                        val result = map?.get("Result")?.toString()
                        // Success needs a non-empty "Result" value; a missing or empty one is
                        // routed through onFailure, so the callback gets onError with the message
                        // "null result".
                        if (result?.isNotEmpty() == true) {
                            callback?.onDeviceChanged(result, dev)
                        } else {
                            onFailure(Exception("null result"))
                        }
                    }

                    override fun onFailure(error: Throwable?) {
                        callback?.onError(error?.localizedMessage)
                    }

                })
                return
            }
        }
        // Reached when no device is chosen or no provider can be obtained; both cases report the
        // same message.
        callback?.onError("null service provider")
    }

    override fun sendToService(
        dev: LPBaseDevice?,
        key: String?,
        bWriteData: Boolean,
        writeData: String?,
        callback: DeviceCallback?
    ) {
        var lpDev = dev
        // default current device or selected device
        if (lpDev == null) {
            val selDev = WAApplication.instance.selectedDevice
            val curDev = WAApplication.instance.currentDevice
            lpDev = if (AppContext.useSelectedDevice) {
                selDev
            } else {
                curDev
            }
        }
        // Only DeviceItem instances can get a service provider here; any other LPBaseDevice ends
        // in the same error as a missing provider.
        if (lpDev is DeviceItem) {
            val device = lpDev
            val service = WAApplication.instance.getOrCreateServiceProvider(device)
            if (service != null) {
                // The key, bWriteData and writeData are passed on unchanged.
                service.sendDeviceRequest(key, bWriteData, writeData, object : ResultCallback<Map<*, *>?> {
                    override fun onSuccess(map: Map<*, *>?) {
                        val result = map?.get("Result")?.toString()
                        if (result?.isNotEmpty() == true) {
                            callback?.onDeviceChanged(result, device)
                        } else {
                            onFailure(Exception("null result"))
                        }
                    }

                    override fun onFailure(error: Throwable?) {
                        callback?.onError(error?.localizedMessage)
                    }

                })
                return
            }
        }
        callback?.onError("null service provider")
    }

    override fun loginDevice(data: LPDeviceLoginData, callback: DeviceCallback?) {
        val selDev = WAApplication.instance.selectedDevice
        val curDev = WAApplication.instance.currentDevice
        val dev = if (AppContext.useSelectedDevice) {
            selDev
        } else {
            curDev
        }
        if (dev != null) {
            val service = WAApplication.instance.getOrCreateServiceProvider(dev)
            if (service != null) {
                // The login data is decrypted using the chosen device's short uuid before the
                // provider receives it.
                val rawData = data.decrypt(dev.shortUuid(), AppContext.context)
                service.deviceLogin(rawData, object : ResultCallback<Map<*, *>?> {
                    override fun onSuccess(map: Map<*, *>?) {
                        val result = map?.get("Result")?.toString()
                        if (result?.isNotEmpty() == true) {
                            // The device reported is the one chosen at call time, even if the
                            // selection changes before the reply arrives.
                            callback?.onDeviceChanged(result, dev)
                        } else {
                            onFailure(Exception("null result"))
                        }
                    }

                    override fun onFailure(error: Throwable?) {
                        callback?.onError(error?.localizedMessage)
                    }

                })
                return
            }
        }
        callback?.onError("null service provider")
    }

    override fun pushToDevice(playData: LPPlayMusicList?) {
        // apply changes the caller's header in place, setting the current device's stream
        // capability (always the current device, never the selected one); a null playData skips
        // this, and null is passed to buildMediaData.
        val playMediaData = PlayMediaBuilder.getInstance().buildMediaData(playData?.apply {
            header.setStreamCapability(WAApplication.instance.currentDevice?.servicesCapability)
        })
        // If buildMediaData returns null or there is no server provider, nothing is pushed and no
        // error is shown.
        if (playMediaData != null) {
            WAApplication.instance.serverProvider?.pushMediaData(playMediaData)
        }
    }
}
