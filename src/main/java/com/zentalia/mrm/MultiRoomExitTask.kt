/*
 * Removes a slave speaker from a master's multiroom group over HTTP, then waits on an io thread
 * until the slave shows up again as its own device. execute picks the path from
 * MrmUtils.hasWmrmVersion. Without it, exitA31 sends the exit command to the master and watches
 * both RxBus DEVICE_ADD events and the UpnpDeviceManager registry. With it, exitA98 sends
 * multiroom:LeaveGroup to the slave and polls only the registry. Both paths pass the slave's uuid
 * to onComplete, or a Throwable to onError on HTTP failure or timeout.
 */
package com.zentalia.mrm

import android.os.SystemClock
import app.device.command.BTCommandUrls
import app.device.DeviceHelper
import app.net.retry.HttpApiBase
import app.net.retry.ResponseCallback
import com.galsaza.model.DeviceInfoParam
import com.galsaza.model.DeviceItem
import com.galsaza.model.MRMNotifyBean
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.utils.UserPhoneInfo
import com.galsaza.utils.rxjava.RxBusEventType.DEVICE_ADD
import com.galsaza.utils.rxjava.RxBusEventType.SLAVE_RM
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import logging.Logger2
import rxbus.RxBus

class MultiRoomExitTask(
    master: DeviceItem,
    slave: DeviceItem
) : MrmTask(master, slave) {
    /**
     * 设备退出分组 wifi退出
     */
    override fun execute(onComplete: (String) -> Unit, onError: (Throwable) -> Unit) {
        Logger2.e("ZentaliaMRM", describe())
        var a98Exit = MrmUtils.hasWmrmVersion(master)

        // Decision by version: a master with wmrm and a slave without gets an error and no request
        // is sent; both with wmrm go to exitA98; a master without wmrm goes to exitA31 whatever
        // the slave has.
        if (a98Exit && !MrmUtils.hasWmrmVersion(slave)) {
            onError(Throwable("A31 can not exit from A98!!!"))
        } else if (a98Exit) {
            exitA98(master, slave, onComplete, onError)
        } else {
            exitA31(master, slave, onComplete, onError)
        }
    }

    private fun exitA31(
        master: DeviceItem,
        slave: DeviceItem,
        onComplete: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The command is sent to the master and names the slave by its IP; the Accept-Language
        // header carries the phone's language setting.
        val service = HttpApiBase.forItem(master)
        val url = BTCommandUrls.buildExitUrl(master, slave.IP)
        Logger2.e("ZentaliaMRM", "a31Exit url :" + url)
        val httpHeaders = ArrayList<HttpApiBase.HttpHeader>()
        httpHeaders.add(HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()))
        service.getAsyncWithHeaders(
            httpHeaders,
            url,
            object : ResponseCallback() {
                override fun onSuccess(response: Any) {
                    // The wait runs inside Single.create on an io thread, because the loop below
                    // blocks with Thread.sleep.
                    Single.create<String> { emitter ->
                        val startTime = SystemClock.elapsedRealtime()
                        // nextCheck is shared between the RxBus subscriber thread and the polling
                        // loop; when the subscriber sees the slave it sets false, so the loop
                        // stops at its next check.
                        val nextCheck = AtomicBoolean(true)
                        // The subscription goes into the inherited disposables set, so both the
                        // event path and the loop can end it with clear().
                        disposables.add(
                            RxBus.getInstance().observe()
                                .filter { it.eventType == DEVICE_ADD || it.eventType == SLAVE_RM }
                                .subscribe {
                                    when (it.eventType) {
                                        DEVICE_ADD -> {
                                            val addDevice = (it.eventObject as DeviceItem)
                                            // A DEVICE_ADD counts only when DeviceHelper matches
                                            // the added device's uuid with the slave's; events for
                                            // other devices are ignored and the wait goes on.
                                            if (DeviceHelper.getInstance().isSameDeviceName(
                                                    addDevice.uuid,
                                                    slave.uuid
                                                )
                                            ) {
                                                Logger2.e(
                                                    "ZentaliaMRM",
                                                    "${describe()} DEVICE_ADD:${addDevice.Name}"
                                                )
                                                disposables.clear()
                                                emitter.onSuccess(addDevice.uuid)
                                                nextCheck.set(false)
                                            }
                                        }
                                        // SLAVE_RM is only logged here and does not end the wait.
                                        SLAVE_RM -> {
                                            val rmBean = (it.eventObject as MRMNotifyBean)
                                            Logger2.e(
                                                "ZentaliaMRM",
                                                "${describe()} SLAVE_RM masterUuid:${rmBean.masterUuid}  slaveUuid:${rmBean.slaveUuid}"
                                            )
                                        }
                                        else -> {}
                                    }
                                }
                        )

                        // Each pass checks the elapsed time first, then looks the slave up by
                        // uuid, then sleeps 2000 ms; if responseTimeout were 10000 ms, lookups
                        // would run at about 0, 2, 4, 6 and 8 s before the timeout error at 10 s.
                        while (nextCheck.get()) {
                            if (SystemClock.elapsedRealtime() - startTime >= responseTimeout) {
                                // tryOnError does not throw if the Single has already ended, for
                                // example through the DEVICE_ADD path.
                                emitter.tryOnError(Throwable("${describe()} timeout"))
                                disposables.clear()
                                break
                            } else {
                                val dmrMediaRenderItemBySlaveUUId =
                                    UpnpDeviceManager.getInstance()
                                        .getDeviceItemByUuid(slave.uuid)
                                if (dmrMediaRenderItemBySlaveUUId != null) {
                                    emitter.onSuccess(dmrMediaRenderItemBySlaveUUId.uuid)
                                    disposables.clear()
                                    break
                                }
                            }
                            Thread.sleep(2000)
                        }
                    }.subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe({
                            Logger2.e("ZentaliaMRM", "${describe()} 成功")
                            onComplete(it)
                        }, {
                            onError(it)
                        })
                }

                // A failed HTTP request ends the task at once with no waiting, and the cause's
                // message is added to the task description.
                override fun onFailure(e: Exception) {
                    onError(Throwable("${describe()} exit command failed:${e.localizedMessage}"))
                }
            }
        )
    }

    private fun exitA98(
        master: DeviceItem,
        slave: DeviceItem,
        onComplete: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The LeaveGroup request goes to the slave itself, with the URL built from the slave's IP
        // and security setting.
        val infoParam = DeviceInfoParam().apply {
            this.IP = slave.IP
            security = slave.devStatus.security
        }
        val service = HttpApiBase.forItem(slave)
        val url = HttpApiBase.buildDeviceUrl(infoParam) + "multiroom:LeaveGroup"
        Logger2.e("ZentaliaMRM", "a98Exit url :$url")
        service.getAsync(
            url,
            object : ResponseCallback() {
                override fun onSuccess(response: Any) {
                    // Unlike exitA31, this wait uses no RxBus events and is bounded by
                    // connectTimeout rather than responseTimeout; it sleeps 2000 ms before each
                    // lookup, so the first check comes about 2 s after the command succeeds.
                    Single.create<String> {
                        val startTime = SystemClock.elapsedRealtime()
                        while (SystemClock.elapsedRealtime() - startTime < connectTimeout) {
                            Thread.sleep(2000)
                            val dmrMediaRenderItemBySlaveUUId =
                                UpnpDeviceManager.getInstance()
                                    .getDeviceItemByUuid(slave.uuid)

                            if (dmrMediaRenderItemBySlaveUUId != null) {
                                it.onSuccess(dmrMediaRenderItemBySlaveUUId.uuid)
                                return@create
                            }
                        }

                        // Reached only when the time limit runs out without the slave being found
                        // in the registry.
                        it.onError(Throwable("${describe()} timeout"))
                    }.subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe({
                            Logger2.e("ZentaliaMRM", "${describe()} 成功")
                            onComplete(it)
                        }, {
                            onError(it)
                        })
                }

                override fun onFailure(e: Exception) {
                    onError(Throwable("${describe()} exit command failed:${e.localizedMessage}"))
                }
            }
        )
    }

    /**
     * 分组/拆组命令描述
     */
    fun describe() =
        "MultiRoomExitTask ${slave.Name} 退出 ${master.Name}"
}
