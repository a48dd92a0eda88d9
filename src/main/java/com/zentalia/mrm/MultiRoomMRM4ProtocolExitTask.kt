/*
 * Removes a slave from a master's multiroom group by sending the exit command to the master, then
 * waits until the slave is registered again in UpnpDeviceManager. execute takes the exitA98 path
 * with no version check. While the loop polls the registry on an io thread, an RxBus subscriber
 * waits for a SLAVE_RM event naming this slave and master. It rewrites the slave's grouping fields
 * and registers the slave, which lets the poll succeed. The subscription is kept in the inherited
 * disposables set and cleared on success or timeout, and an HTTP failure or timeout goes to
 * onError.
 */
package com.zentalia.mrm

import android.os.SystemClock
import app.device.DeviceHelper
import app.device.command.BTCommandUrls
import app.net.retry.HttpApiBase
import app.net.retry.ResponseCallback
import com.galsaza.model.DeviceItem
import com.galsaza.model.MRMNotifyBean
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.utils.UserPhoneInfo
import com.galsaza.utils.rxjava.RxBusEventType.SLAVE_RM
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import rxbus.RxBus

class MultiRoomMRM4ProtocolExitTask(
    master: DeviceItem,
    slave: DeviceItem
) : MrmTask(master, slave) {
    /**
     * DMRall设备退出分组 wifi退出
     */
    override fun execute(onComplete: (String) -> Unit, onError: (Throwable) -> Unit) {
        Logger2.e("ZentaliaMRM", describe())
        master.devStatus.isA98()
        exitA98(master, slave, onComplete, onError)
    }

    private fun exitA98(
        master: DeviceItem,
        slave: DeviceItem,
        onComplete: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Same exit URL and Accept-Language header as the non-wmrm path of MultiRoomExitTask: the
        // command goes to the master and names the slave by its IP.
        val service = HttpApiBase.forItem(master)
        val url = BTCommandUrls.buildExitUrl(master, slave.IP)
        Logger2.e("ZentaliaMRM", "a98Exit url :" + url)
        val httpHeaders = ArrayList<HttpApiBase.HttpHeader>()
        httpHeaders.add(HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()))
        service.getAsyncWithHeaders(
            httpHeaders,
            url,
            object : ResponseCallback() {
                override fun onSuccess(response: Any) {
                    Single.create<String> {
                        val startTime = SystemClock.elapsedRealtime()
                        disposables.add(
                            RxBus.getInstance().observe()
                                .filter {
                                    // Both uuids must match through DeviceHelper.isSameDeviceName;
                                    // if the event object is not an MRMNotifyBean, as? gives null,
                                    // which fails the == true test, so the event is dropped.
                                    it.eventType == SLAVE_RM &&
                                        (it.eventObject as? MRMNotifyBean)?.let { bean ->
                                            DeviceHelper.getInstance().isSameDeviceName(bean.slaveUuid, slave.uuid) &&
                                                DeviceHelper.getInstance().isSameDeviceName(bean.masterUuid, master.uuid)
                                        } == true
                                }
                                .subscribe {
                                    when (it.eventType) {
                                        SLAVE_RM -> {
                                            val rmBean = (it.eventObject as MRMNotifyBean)
                                            Logger2.e(
                                                "ZentaliaMRM",
                                                "${describe()} SLAVE_RM masterUuid:${rmBean.masterUuid}  slaveUuid:${rmBean.slaveUuid}"
                                            )
                                            // On a SLAVE_RM event for this slave and master the slave is marked ungrouped
                                            // (group 0, Router and master uuid cleared) and
                                            // registered under the event's slave uuid, which lets
                                            // the poll below find it.
                                            slave.run {
                                                devStatus.group = 0
                                                Router = ""
                                                devStatus.master_uuid = ""
                                                pendSlave = "master"
                                            }
                                            UpnpDeviceManager.getInstance().addDeviceItemByUuid(rmBean.slaveUuid,slave)
                                        }
                                        else -> {}
                                    }
                                }
                        )

                        // Polls every 2000 ms until responseTimeout. The lookup succeeds once the
                        // slave is registered under a matching uuid, as the SLAVE_RM handler above
                        // can do.
                        while (SystemClock.elapsedRealtime() - startTime < responseTimeout) {
                            val dmrMediaRenderItemBySlaveUUId =
                                UpnpDeviceManager.getInstance()
                                    .getDeviceItemByUuid(slave.uuid)
                            if (dmrMediaRenderItemBySlaveUUId != null) {
                                // clear() after success stops the SLAVE_RM listener, so a late
                                // event no longer rewrites the slave.
                                it.onSuccess(dmrMediaRenderItemBySlaveUUId.uuid)
                                disposables.clear()
                                return@create
                            }
                            Thread.sleep(2000)
                        }
                        // Reached only when the time limit passes without a registry hit; the
                        // clear() after it also stops the listener on this path.
                        it.onError(Throwable("${describe()} timeout"))
                        disposables.clear()
                    }.subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe({
                            Logger2.e("ZentaliaMRM", "${describe()} 成功")
                            // onComplete gets the fixed string "0", not the uuid that the Single
                            // emitted.
                            onComplete("0")
                        }, {
                            onError(it)
                        })
                }

                // An HTTP failure goes straight to onError; no RxBus subscription has been made
                // yet, so there is nothing to clear.
                override fun onFailure(e: Exception) {
                    onError(Throwable("${describe()} exit command failed:${e.localizedMessage}"))
                }
            }
        )
    }

    fun describe() =
        "MultiRoomMRM4ProtocolExitTask ${slave.Name} 退出 ${master.Name}"
}
