/*
 * Talks to the room-correction cloud service and the selected speaker. It fetches the cloud
 * config, downloads the sweep file when its checksum changes, reads and sets the device's
 * room-correction state, plays test audio on the device and uploads recorded data. Network calls
 * from ApiRequest go through ioMainTransformer, so they run on an IO thread and their callbacks
 * run on the main thread. Shared state lives in RoomCorrectionState. fetchRoomCorrectionConfig
 * stores the cloud result there, and downloadSweepFile, playQueue and uploadFile read the domain,
 * directories and paths from it. The config fetch must therefore succeed before playQueue can
 * build a usable URL.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection.service

import android.text.TextUtils
import com.zentalia.lpmdpkit.utils.SortPrefs
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.DeviceItem
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.service.WAOnlineDeviceListManager
import com.galsaza.utils.JsonUtils
import com.galsaza.utils.cloudRequest.model.CloudRCConfig
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest
import com.galsaza.utils.cloudRequest.upload.UploadRequestBuilder
import com.galsaza.utils.cloudRequest.upload.model.UrlMode
import com.galsaza.view.pagesdevcenter.roomcorrection.model.RoomCorrectionStatus
import com.galsaza.view.pagesdevcenter.roomcorrection.type.RCResultType
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import org.json.JSONObject
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import callback.ResultCallback as PlayQueueCallback
import audio.SourceConstants
import callback.RequestCallback

/**
 * There is one shared instance, and because the constructor is private, getInstance is the only
 * way to get it.
 */
class DataController private constructor() {
    companion object {
        fun getInstance(): DataController {
            return InstanceHolder.getController();
        }

        private fun applyConfig(controller: DataController, config: CloudRCConfig?) {
            controller.downloadSweepFile(config);
        }

        /**
         * Subscription work runs on the IO scheduler and results are delivered on the Android main
         * thread, so callers may touch UI from their callbacks.
         */
        private fun <T> applySchedulers(upstream: Observable<T>): ObservableSource<T> {
            return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }

    }

    /**
     * Holds the single instance. Kotlin creates the object on first access, so the controller is
     * built the first time getInstance runs.
     */
    private object InstanceHolder {
        private val controller = DataController();
        fun getController(): DataController {
            return controller;
        }
    }

    /**
     * The source URL is domain plus sweep_file, and the target path is configDirectory plus
     * sweep_file. A null config or field appears as the text null inside these strings rather than
     * causing an error.
     */
    private fun downloadSweepFile(config: CloudRCConfig?) {
        var fileUrl = "${config?.result?.domain}${config?.result?.measured?.sweep_file}"
        val destPath = "${RoomCorrectionState.configDirectory}${config?.result?.measured?.sweep_file}"
        downloadFile(fileUrl, destPath, object : ResultCallback {
            override fun onSuccess(result: String?) {
            }

            override fun onError(error: String?) {
                // On failure, switch the stored domain to https and download again
                if (config?.result?.domain?.startsWith("http:") == true) {
                    RoomCorrectionState.cloudConfigResult?.domain =
                        RoomCorrectionState.cloudConfigResult?.domain?.replace("http:", "https:")
                    fileUrl = fileUrl.replaceFirst("http:", "https:")
                    downloadFile(fileUrl, destPath, null);
                    Logger2.info("RoomCorrection", "redownload fileUrl:${fileUrl}")
                }
            }
        });
    }

    /**
     * Results arrive on the main thread. A null callback means the outcome is ignored, and errors
     * are passed on as the throwable's toString text.
     */
    fun downloadFile(fileUrl: String, destPath: String, callback: ResultCallback?) {
        ApiRequest.downloadFile(fileUrl, destPath).compose(ioMainTransformer())
            .subscribe({ result ->
                callback?.onSuccess(result)
            }, { error ->
                callback?.onError(error.toString())
            })

    }

    /**
     * With a null uuid it only logs and never calls the callback.
     */
    fun fetchRoomCorrectionConfig(uuid: String?, callback: ResultCallback?) {
        if (uuid != null) {
            ApiRequest.getRCConfig(uuid)
                .compose(ioMainTransformer()).subscribe({ response ->
                    val cloudConfig =
                        JsonUtils.instance.fromJson(response, CloudRCConfig::class.java) as CloudRCConfig?
                    if (cloudConfig?.result?.measured?.sweep_md5sum != null
                        && cloudConfig.result?.measured?.sweep_md5sum != RoomCorrectionState.cloudConfigResult?.measured?.sweep_md5sum
                    ) {
                        // The sweep file is downloaded only when the new md5 is present and
                        // differs from the stored one. With no stored result and a new md5 it
                        // downloads; an equal md5 skips; a missing new md5 skips.
                        applyConfig(this@DataController, cloudConfig)
                    }
                    // This is stored even when null, which clears any earlier result. applyConfig
                    // runs first, but the download's callbacks come later on the main thread, so a
                    // retry in downloadSweepFile edits this same stored object.
                    RoomCorrectionState.cloudConfigResult = cloudConfig?.result
                    // The caller receives the minimal_version string, which may be null.
                    callback?.onSuccess(cloudConfig?.result?.minimal_version)
                }, { error ->
                    Logger2.error("RoomCorrection", error.toString())
                    callback?.onError(error.toString())
                })
        } else {
            Logger2.error("RoomCorrection", "uuid = null")
        }
    }

    /**
     * onSuccess fires only when the body parses and has a non-null eqStat. A null response, the
     * unknown command body, or a parse result without eqStat never reach callBack, and onFailure
     * here only logs.
     */
    fun queryEqStatus(callBack: ResultCallback) {

        DeviceSettingAction.getRoomCorrection(WAApplication.instance.selectedDevice,
            object : ResponseCallback() {
                override fun onSuccess(o: Any?) {
                    super.onSuccess(o)
                    if (o != null) {
                        val response = o as ApiResponse
                        if (response.body != ("unknown command")) {
                            val roomCorrectionStatus = JsonUtils.instance
                                .fromJson(response.body, RoomCorrectionStatus::class.java) as RoomCorrectionStatus?
                            if (roomCorrectionStatus?.eqStat != null) {
                                callBack.onSuccess(roomCorrectionStatus.eqStat)
                            }

                        } else {
                            // Sends the unsupported-command reply down the same logging path as a
                            // transport failure.
                            onFailure(Exception("body:${response.body}"))
                        }
                    }
                }

                override fun onFailure(e: Exception?) {
                    super.onFailure(e)
                    Logger2.error("RoomCorrection", e?.message)
                }
            })

    }

    /**
     * Queries the device through getSubLpf and hands the raw response body to the callback. An
     * unknown command body becomes onError by way of onFailure, and a null response calls neither
     * method.
     */
    fun sendCommand(callback: ResultCallback?) {
        DeviceSettingAction.getSubLpf(WAApplication.instance.selectedDevice,
            object : ResponseCallback() {
                override fun onSuccess(o: Any?) {
                    super.onSuccess(o)
                    if (o != null) {
                        val response = o as ApiResponse
                        if (response.body != ("unknown command")) {
                            callback?.onSuccess(response.body)
                        } else {
                            onFailure(Exception("body:${response.body}"))
                        }
                    }
                }

                override fun onFailure(e: Exception?) {
                    super.onFailure(e)
                    callback?.onError("$e")
                }
            })
    }

    interface ResultCallback {
        fun onSuccess(result: String?)
        fun onError(error: String?)
    }

    /**
     * Generic so it can be composed onto any Observable; each call makes a new transformer that
     * wraps applySchedulers.
     */
    fun <T> ioMainTransformer(): ObservableTransformer<T, T> {
        return ObservableTransformer<T, T> {
            applySchedulers(it)
        }
    }

    /**
     * Returns true only when the stored SUBWOOFER string is non-empty JSON with a status equal to
     * 1. For example {"status":1} gives true, while {"status":0} or an empty string gives false. A
     * non-empty string that is not valid JSON makes JSONObject throw instead of returning false.
     */
    fun isSubwooferOn(): Boolean {
        val sub = RoomCorrectionState.getPreferences("SUBWOOFER");
        val data: String = SortPrefs.getString(sub, "SUBWOOFER")
        if (!TextUtils.isEmpty(data) && JSONObject(data).has("status") && JSONObject(data).optInt("status") == 1) {
            return true;
        }
        return false;
    }

    //播放natural audio
    fun playNaturalAudio() {

        // The queue name is reused as the item name, the album title and the album name.
        val queueName = "Natural Audio"
        val playUrl = String.format("https://samples.example/sample/audiocheck.mp3", 16, 48)
        val item = SourceItemBase()
        item.Name = queueName
        item.Source = SourceConstants.AUDIO
        item.SearchUrl = playUrl
        item.isRadio = false
        item.contentType = "station"
        val datas: MutableList<AlbumInfo?> = java.util.ArrayList<AlbumInfo?>()
        val info = AlbumInfo()
        info.title = queueName
        info.album = queueName
        info.playUri = playUrl
        info.sourceType = SourceConstants.AUDIO

        datas.add(info)

        // Plays a one-item queue on the selected device; unlike playQueue, no result callback is
        // passed.
        PlaybackQueueHelper.playDeviceList(WAApplication.instance.selectedDevice, item, datas)
    }

    //播放音频文件
    fun playQueue(rcTestType: String?, queueName: String) {
        // The URL is the stored cloud domain followed by rcTestType, then passed through
        // String.format with two integers. It depends on fetchRoomCorrectionConfig having stored a
        // result; otherwise it starts with the text null.
        val playUrl = "${RoomCorrectionState.cloudConfigResult?.domain}$rcTestType"
        val url = String.format(playUrl, 16, 48);
        val item = SourceItemBase()
        item.Name = queueName
        item.Source = SourceConstants.AUDIO
        item.SearchUrl = url
        item.isRadio = false
        item.contentType = "station"
        val datas: MutableList<AlbumInfo?> = java.util.ArrayList<AlbumInfo?>()
        val info = AlbumInfo()
        info.title = queueName
        info.album = queueName
        info.playUri = url
        info.sourceType = SourceConstants.AUDIO

        datas.add(info)

        PlaybackQueueHelper.playDeviceList(WAApplication.instance.selectedDevice,
            item,
            datas,
            object : PlayQueueCallback<Map<*, *>?> {
                /** 播放队列回调结果 */
                override fun onSuccess(map: Map<*, *>?) {

                }

                // A playback failure is reported as a PLAY_ERROR result for the selected device;
                // success does nothing.
                override fun onFailure(e: Throwable) {
                    val device = WAApplication.instance.selectedDevice;
                    val uuid = device?.devStatus?.uuid
                    RoomCorrectionReporter.reportSucceeded(uuid, RCResultType.PLAY_ERROR)
                }
            })
    }

    /**
     * A null flag sends nothing, and the callback is never invoked.
     */
    fun sendFlag(flag: Boolean?, callback: ResponseCallback) {
        if (flag != null) {
            DeviceSettingAction.setRoomCorrectionEnabled(
                WAApplication.instance.selectedDevice,
                flag,
                callback
            )
        }
    }

    fun uploadFile(urlMode: UrlMode, index: Int, callback: RequestCallback<Any?>) {
        // When no device is selected, it looks one up by lastImportPath instead. That lookup may
        // still return null, which is passed on to the builder as is.
        var deviceItem: DeviceItem? = WAApplication.instance.selectedDevice
        if (deviceItem == null) {
            val lastImportPath = RoomCorrectionState.lastImportPath
            Logger2.info("RoomCorrection", "uuid=$lastImportPath")
            deviceItem =
                WAOnlineDeviceListManager.getInstance().getDeviceItem(RoomCorrectionState.lastImportPath)
        }
        // Without a record directory nothing is uploaded and the callback is never called.
        RoomCorrectionState.recordInfoDirectory?.let {
            UploadRequestBuilder.create(deviceItem, it).setUrlMode(urlMode).setIndex(index)
                .upload(callback)
        }
    }


}
