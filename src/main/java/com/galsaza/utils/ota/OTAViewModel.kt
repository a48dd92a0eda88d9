/*
 * Runs a firmware update for one device. startUpdate fetches the image info, downloads the file
 * into the cache, tells the device to prepare and uploads the file. When the upload reaches 100,
 * emitUploadProgress starts polling the device's update percent. Once that poll reaches 100,
 * waitDeviceReboot polls until the device is found again. Every step changes the one shared
 * otaStatus object and re-emits it on statusFlow. The download fills progress 0–30 and the upload
 * fills 30–100, while updatePercent and rebootPercent are tracked in their own fields.
 */
package com.galsaza.utils.ota

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.rxjava.rxlife.ScopeViewModel
import com.rxjava.rxlife.life
import com.galsaza.model.DeviceItem
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.utils.cloudRequest.model.CheckFWResp
import io.reactivex.functions.Consumer
import ota.OtaStatus
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import rxhttp.toDownload
import logging.Logger2

class OTAViewModel(application: Application) : ScopeViewModel(application) {
    val downloadFlow = MutableSharedFlow<Any>()

    val updateFlow = MutableSharedFlow<Any>()

    val statusFlow = MutableSharedFlow<OtaStatus>()

    /**
     * Counts reboot-poll ticks that pass the foreground filter; it drives rebootPercent and the
     * timeout.
     */
    private var timer = 0
    /**
     * Set once so a second waitDeviceReboot call cannot start a second poller.
     */
    private var waitingReboot = false

    var deviceItem: DeviceItem? = null// 设备item

    /**
     * Makes sure update-percent polling starts only once, even if several upload callbacks report
     * 100.
     */
    var startGetUpdatePercent = false

    /**
     * The same instance is changed and emitted each time, so collectors all receive one reference.
     */
    var otaStatus = OtaStatus()

    /**
     * Holds the reboot poller; it is cancelled on timeout or when the device is found again.
     */
    var intervalJob: Job? = null

    private suspend fun downloadFile(file: File, ip: String, info: CheckFWResp.Result.Img) {
        var currentProgress = 0
        BackupOTA.downloadImage(
            ip,
            info
        ).toDownload(file.absolutePath) {
            val progress: Int = it.progress
            // Emits only after a step of at least 5 points or on completion, e.g. after 0 a value
            // of 3 is skipped and 7 is emitted.
            if (progress == 100 || progress - currentProgress >= 5) {
                currentProgress = progress
                Logger2.d("OTA", "OTAViewModel:downloadImage:progress=$progress")
                // 下载占总进度的30%
                otaStatus.progress = (progress * 0.3).toInt()
                statusFlow.emit(otaStatus)
            }
        }.await()
    }

    private suspend fun emitFail() {
        otaStatus.status = 9
        statusFlow.emit(otaStatus)
    }

    private fun uploadFileToDevice(ip: String, file: File) {
        var currentProgress = 0
        startGetUpdatePercent = false
        BackupOTA.uploadImage(
            ip,
            file
        ).upload { progress ->
            val uploadProgress = progress.progress
            // Uses the same 5-point throttle as the download.
            if (uploadProgress == 100 || uploadProgress - currentProgress >= 5) {
                currentProgress = uploadProgress
                Logger2.d("OTA", "OTAViewModel:rxUploadFile:progress=$uploadProgress")
                emitUploadProgress(uploadProgress)
            }
        }.asString().life(this).subscribe(
            Consumer  {
                Logger2.d("OTA", "OTAViewModel:rxUploadFile:result=$it")
            },
            Consumer  {
                Logger2.d("OTA", "OTAViewModel:rxUploadFile:error=$it")
                // The Rx error callback cannot suspend, so the failure is emitted from a
                // coroutine.
                viewModelScope.launch { emitFail() }
            }

        )
    }

    private fun emitUploadProgress(uploadProgress: Int) {
        // 上传占总进度的70%，排在下载的30%之后
        otaStatus.progress = (uploadProgress * 0.7).toInt() + 30
        // Computed before launching, so only the first callback that reaches 100 starts the
        // percent polling.
        val startPercent = uploadProgress >= 100 && !startGetUpdatePercent
        if (startPercent) startGetUpdatePercent = true
        viewModelScope.launch(Dispatchers.IO) {
            statusFlow.emit(otaStatus)

            if (startPercent) {
                startGetUpdatePercent()
            }
        }
    }

    suspend fun startGetUpdatePercent() {
        startGetUpdatePercent = true
        otaStatus.status = 3
        statusFlow.emit(otaStatus)
        val ip: String = deviceItem?.IP?:""
        // Suspends until the percent flow finishes.
        getUpdatePercent(ip).collect(PercentCollector())
    }

    fun getUpdatePercent(ip: String)= flow<Int> {
        var fail = 0
        var percent: Int
        delay(2000L)
        var obj = BackupOTA.getUpdatePercent(ip)

        do {
            // fail is never reset, so five empty replies in total end the polling, not five in a
            // row.
            if (obj.length == 0) {
                fail++
            }
            val otaStatus = OtaStatus.fromJson(obj)
            percent = otaStatus?.progress ?: 0
            this.emit(percent)
            // The real percent is emitted before -1, so the collector shows it first and then
            // marks the failure.
            if (fail >= 5 || otaStatus?.status == 5) {
                this.emit(-1)
                break
            }
            if (percent >= 100) break
            delay(2000L)
            obj = BackupOTA.getUpdatePercent(ip)
        } while (true)
    }

    private inner class PercentCollector : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            // -1 sets status 5, and 100 or more sets status 4 and starts the reboot wait; the
            // clamp shows -1 as 0.
            if(value<0){
                otaStatus.status = 5
            }
            else if (value >= 100) {
                otaStatus.status = 4
                // This only launches the poller and returns at once.
                waitDeviceReboot()
            }
            otaStatus.updatePercent = value.coerceAtLeast(0).coerceAtMost(100)
            statusFlow.emit(otaStatus)
        }
    }

    suspend fun findDeviceOnline() {
        val deviceName = deviceItem?.ssidName
        // Looks the device up by uuid first and then by MAC.
        var item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceItem?.uuid)
        if (item == null) item =
            UpnpDeviceManager.getInstance().findDeviceItemByMac(deviceItem?.devStatus?.mac)
        if (item == null) {
            // 轮询
            Logger2.d(
                "OTA",
                "OTAViewModel:waitDeviceReboot:deviceName=$deviceName: waiting online..."
            )
        } else {
            Logger2.d(
                "OTA",
                "OTAViewModel:waitDeviceReboot:deviceName=$deviceName: find success"
            )


            // If the found device still reports isBuildBackup, the poller keeps running.
            if (item.devStatus.isBuildBackup) {
                return
            }
            otaStatus.rebootPercent = 100
            statusFlow.emit(otaStatus)
            intervalJob?.cancel()
        }
    }

    /**
     * Emits after initialDelay and then every period until the collecting job is cancelled.
     */
    fun interval(period: Long, initialDelay: Long = 0L) = flow<Unit> {
        delay(initialDelay)
        while (true) {
            emit(Unit)
            delay(period)
        }
    }

    fun startUpdate(deviceItem: DeviceItem) {
        this.deviceItem = deviceItem
        val ip = deviceItem.IP
        viewModelScope.launch(Dispatchers.IO) {
            try {
            otaStatus.status = 1
            statusFlow.emit(otaStatus)
            val item: CheckFWResp.Result? = BackupOTA.getDownloadUrl(deviceItem)
            val list: List<CheckFWResp.Result.Img>? = item?.imgList
            if (item == null || list.isNullOrEmpty()) {
                emitFail()
                return@launch
            } else {
                // Only the first image in the list is used.
                val img = list[0]
                val baseUrl: String = item.domain ?: ""
                val url: String = img.fileName ?: ""
                val file = File(Utils.getApp().cacheDir, url)
                downloadFile(file, baseUrl, img)
                // A missing file after the download is treated as a failed download.
                if (!file.exists()) {
                    emitFail()
                } else {
                    // The device is notified and its process killed before the file is uploaded.
                    BackupOTA.notifyUpgradeType(ip)
                    BackupOTA.getMvKillProcess(ip)
                    uploadFileToDevice(ip, file)
                }
            }
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine can still be cancelled.
                if (e is CancellationException) throw e
                Logger2.e("OTA", "OTAViewModel:startUpdate:error=$e")
                emitFail()
            }
        }
    }

    fun waitDeviceReboot() {
        if (waitingReboot) {
            return
        }
        waitingReboot = true
        otaStatus.status = 6
        // The first tick comes after 5 s and then one every 2 s; ticks while the app is in the
        // background are dropped and do not advance the timer.
        intervalJob = interval(1000L * 2, 1000L * 5)
            .filter {
                AppUtils.isAppForeground()
            }.onEach {
                timer++
                if (timer > 70) {
                    Logger2.e("OTA", ":rebootDevice: timeout")
                    otaStatus.timedOut = true
                    statusFlow.emit(otaStatus)
                    intervalJob?.cancel()
                    return@onEach
                }
                // Example: timer 30 gives 50, and 60 or more is capped at 99, so only
                // findDeviceOnline sets 100.
                val value =
                    (timer * 100f / 60).toInt()
                        .coerceAtMost(99)
                otaStatus.rebootPercent = value
                statusFlow.emit(otaStatus)
                // Scanning starts at tick 20, about 5 + 19 × 2 = 43 s of foreground time.
                if (timer < 20) return@onEach //大约40s后再扫描，节省流程
                findDeviceOnline()

            }.launchIn(viewModelScope)
    }

}
