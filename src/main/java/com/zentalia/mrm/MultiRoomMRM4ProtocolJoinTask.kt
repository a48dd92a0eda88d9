/*
 * Asks a slave speaker to join a master's multiroom group and reports the outcome through the two
 * callbacks. execute picks one of two flows from the master's isA98 flag. Each flow sends a join
 * command to the slave over HTTP. On success it starts a Single on the io scheduler that waits in
 * two ways at once: a bus subscription for a matching SLAVE_ADD event, and a polling loop over
 * WASlaveListDeviceManager. Whichever finds the slave first signals success, and the task-level
 * disposables are cleared to drop the bus subscription; if neither does within responseTimeout,
 * the task fails with a timeout.
 */
package com.zentalia.mrm

import android.os.SystemClock
import android.text.TextUtils
import com.galsaza.action.DeviceGroupActions
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceInfoParam
import com.galsaza.model.DeviceItem
import com.galsaza.model.GetNetWorkItems
import com.galsaza.model.MRMNotifyBean
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.utils.ByteStringUtils
import com.galsaza.utils.device.IPUtils
import com.galsaza.utils.rxjava.RxBusEventType
import app.device.command.BTCommandUrls
import app.device.DeviceHelper
import app.net.retry.ApiResponse
import app.net.retry.HttpApiBase
import app.net.retry.HttpHeaders
import app.net.retry.ResponseCallback
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import rxbus.RxBus

/**
 * 多房间 - 使用MRM4新协议添加备机
 */
class MultiRoomMRM4ProtocolJoinTask(master: DeviceItem, slave: DeviceItem) :
    MrmTask(master, slave) {
    /**
     * Label used as the prefix of every log line and error message in this task, built from the
     * slave and master display names.
     */
    val taskName: String
        get() {
            return "MultiRoomMRM4ProtocolJoinTask ${slave.Name} 加入 ${master.Name}"
        }

    /**
     * The task gives no result of its own; exactly one of onComplete or onError is expected per
     * run, and both are invoked from background threads.
     */
    override fun execute(onComplete: (String) -> Unit, onError: (Throwable) -> Unit) {
        Logger2.e("ZentaliaMRM", "$taskName")
        // The A98 flow sends a multiroom:JoinGroup command and edits the found slave's status
        // fields; the other flow sends ConnectMasterAp with the master's Wi-Fi credentials.
        if (master.devStatus.isA98) {
            a98Join(master, slave, onComplete, onError)
        } else {
            a31Join(master, slave, onComplete, onError)
        }
    }

    /**
     * First fetches the master's password and security mode, then builds a ConnectMasterAp command
     * for the slave from them and the master's status.
     */
    private fun a31Join(
        master: DeviceItem,
        slave: DeviceItem,
        onComplete: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // A failure here ends the task at once through onError, with the message prefixed "pwd
        // command failed".
        DeviceGroupActions.getDevicePwdAndSecuremode(
            master,
            object : DeviceGroupActions.PasswordCallback {
                override fun onNetworkItems(workItems: GetNetWorkItems) {
                    //SSID 以大写十六进制传递
                    val masterSSID = master.devStatus.ssid
                    // Each UTF-8 byte of the SSID becomes two hex digits, e.g. "Home" gives 48 6F
                    // 6D 65, sent as "486F6D65".
                    val masterSSIDHex =
                        ByteStringUtils.bytesToHex(masterSSID.toByteArray(Charsets.UTF_8))
                    // Uppercased so the command carries upper-case hex whatever case bytesToHex
                    // returns.
                    val masterSSID4A31 = masterSSIDHex.uppercase()
                    // Secure mode "1" counts as protected even when pwd is empty; any other mode
                    // counts as protected only if pwd is non-empty.
                    val hasPass =
                        if (TextUtils.equals(workItems.secureMode, "1")) true else workItems.pwd.isNotEmpty()
                    // The password is sent uppercased, so its letter case is not kept.
                    val pwd = workItems.pwd.uppercase()
                    // Only two profiles are sent: WPA2PSK with AES when protected, OPEN with NONE
                    // otherwise.
                    val auth = if (hasPass) "WPA2PSK" else "OPEN"
                    val encry = if (hasPass) "AES" else "NONE"
                    val ch = master.devStatus.WifiChannel
                    var command = "ConnectMasterAp:"
                    // The ssid field is added only when softap_enable is not exactly "0"; with "0"
                    // the command goes straight to the channel field.
                    if (!TextUtils.equals(workItems.softap_enable, "0")) {
                        command += "ssid=$masterSSID4A31:"
                    }
                    // Example with softap_enable "0", channel 6 and no password:
                    // "ConnectMasterAp:ch=6:auth=OPEN:encry=NONE:pwd=:chext=0:JoinGroupMaster:eth<eth2>:wifi<apcli0>:uuid<uuid>".
                    // The eth, wifi and uuid values follow their tags with no "=".
                    command += "ch=$ch:auth=$auth:encry=$encry:pwd=$pwd:chext=0:JoinGroupM" +
                            "aster:eth${master.devStatus.eth2}:wifi" +
                            "${master.devStatus.apcli0}:uuid${master.devStatus.uuid}"
                    val api = HttpApiBase.forItem(slave)
                    // The command goes to the slave, not the master; the slave then connects to
                    // the master itself.
                    val url = BTCommandUrls.commandUrl(slave, command)
                    Logger2.e(
                        "ZentaliaMRM",
                        "$taskName a31Join url :$url"
                    )
                    api.getAsyncWithHeaders(
                        HttpHeaders.defaultHeaders(),
                        url,
                        object : ResponseCallback() {
                            // A successful HTTP reply only means the slave accepted the command;
                            // the join is confirmed later by the event or the poll below.
                            override fun onSuccess(response: Any) {
                                // The body is used only for logging; a response of another type
                                // logs as empty.
                                val s =
                                    if (response is ApiResponse) response.body else ""
                                Logger2.e(
                                    "ZentaliaMRM",
                                    "$taskName a31Join request success :$s"
                                )
                                // Runs on an io thread because the polling loop below blocks with
                                // Thread.sleep.
                                Single.create<String> { emitter ->
                                    var flag = true
                                    // Elapsed-realtime milliseconds, so the timeout is not
                                    // affected by wall-clock changes.
                                    val start = SystemClock.elapsedRealtime()
                                    // The subscription is kept in the task's disposables so each
                                    // later clear() call stops the event listener.
                                    disposables.add(
                                        RxBus.getInstance().observe()
                                            .filter { it.eventType == RxBusEventType.SLAVE_ADD }
                                            .subscribe {
                                                when (it.eventType) {
                                                    RxBusEventType.SLAVE_ADD -> {
                                                        // The event object is taken apart as a pair: the
                                                        // first part is the master id, the second the slave
                                                        // id.
                                                        val (masterUUid, slaveUUid) =
                                                            it.eventObject as MRMNotifyBean
                                                        // Events for other master and slave pairs are
                                                        // ignored, so other joins in progress do not
                                                        // complete this task.
                                                        if (DeviceHelper.getInstance()
                                                                .isSameDeviceName(masterUUid, master.uuid)
                                                            &&
                                                            DeviceHelper.getInstance()
                                                                .isSameDeviceName(slaveUUid, slave.uuid)
                                                        ) {
                                                            Logger2.e(
                                                                "ZentaliaMRM",
                                                                """
                 $taskName SLAVE_ADD masterUuid:$masterUUid  slaveUuid:$slaveUUid
                """.trimIndent())
                                                            //加入成功
                                                            DeviceGroupActions.getSlaveList(
                                                                master,
                                                                object : DeviceGroupActions.SlaveListCallback {
                                                                    // Only the listener is dropped here; the emitter
                                                                    // gets no signal, so the polling loop keeps running
                                                                    // until it finds the slave or times out.
                                                                    override fun onFailure(e: Throwable) {
                                                                        disposables.clear()
                                                                    }

                                                                    // Looks up the slave again in the master's list,
                                                                    // because that list's item (with its IP) is what
                                                                    // gets stored in the group.
                                                                    override fun onSuccess(devs: List<DeviceItem>) {
                                                                        var findNewSlave: DeviceItem? =
                                                                            null
                                                                        for (item in devs) {
                                                                            if (DeviceHelper.getInstance()
                                                                                    .isSameDeviceName(item.uuid, slave.uuid)
                                                                            ) {
                                                                                findNewSlave = item
                                                                                break
                                                                            }
                                                                        }
                                                                        if (null != findNewSlave) {
                                                                            Logger2.e(
                                                                                "ZentaliaMRM",
                                                                                "$taskName getSlaveList uuid:${findNewSlave!!.uuid}  ${findNewSlave!!.Name}"
                                                                            )

                                                                            //存在群组中去，并从设备列表删除
                                                                            val pIP = findNewSlave!!.IP
                                                                            // The slave is removed from the UPnP list when the
                                                                            // reported IP is on the local subnet, and from the
                                                                            // application device manager otherwise.
                                                                            if (IPUtils.isOnLocalSubnet(pIP)) {
                                                                                UpnpDeviceManager.getInstance()
                                                                                    .removeDeviceItemByUuid(slave.uuid)
                                                                            } else {
                                                                                WAApplication.deviceManager.onDeviceRemovedByUuid(
                                                                                    slave.uuid
                                                                                )
                                                                            }

                                                                            // After this call the polling loop's getDeviceByUuid
                                                                            // lookup would also find the slave.
                                                                            WASlaveListDeviceManager.getInstance()
                                                                                .addDeviceItemByUuid(
                                                                                    findNewSlave!!.uuid,
                                                                                    findNewSlave
                                                                                )
                                                                            // Stops the polling loop on its next check; the
                                                                            // emitter has already succeeded, so the loop needs
                                                                            // no further signal.
                                                                            flag = false
                                                                            emitter.onSuccess(findNewSlave!!.uuid)
                                                                        }
                                                                        // Runs whether or not the slave was found in the
                                                                        // list, so a SLAVE_ADD whose slave is missing from
                                                                        // the list ends event listening and leaves only the
                                                                        // poll.
                                                                        disposables.clear()
                                                                    }
                                                                })
                                                        }
                                                    }
                                                    else -> {}
                                                }
                                            })
                                    // The timeout is checked before each lookup, so with a 30000
                                    // ms timeout the list is read at about 0, 2, 4 … 28 seconds
                                    // and the error follows at about 30.
                                    while (flag) {
                                        if (SystemClock.elapsedRealtime() - start >= responseTimeout) {
                                            // tryOnError does nothing if the event path has
                                            // already succeeded, so a late timeout cannot turn a
                                            // success into an error.
                                            emitter.tryOnError(Throwable("$taskName timeout"))
                                            disposables.clear()
                                            break
                                        }
                                        // Catches a slave put into the slave list by any path,
                                        // including the event path above or other code.
                                        val foundItem =
                                            WASlaveListDeviceManager.getInstance()
                                                .getDeviceByUuid(slave.uuid)
                                        if (foundItem != null) {
                                            emitter.onSuccess(foundItem.uuid)
                                            disposables.clear()
                                            break
                                        }
                                        Thread.sleep(2000)
                                    }
                                }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                                    .subscribe({ data ->
                                        run {
                                            Logger2.e("ZentaliaMRM", "$taskName 成功")
                                            // The found uuid is not passed on; the caller always
                                            // receives "0" on success.
                                            onComplete.invoke("0")
                                        }
                                    }) { th ->
                                        run {
                                            onError.invoke(th)
                                        }
                                    }
                            }

                            // Transport failure of the join request ends the task before any
                            // waiting starts.
                            override fun onFailure(e: Exception) {
                                onError.invoke(Throwable("$taskName join command failed:" + e.localizedMessage))
                            }
                        })
                }

                // The password query failed, so no join command is sent.
                override fun onFailure(error: Throwable) {
                    onError.invoke(Throwable("$taskName pwd command failed:" + error.localizedMessage))
                }
            })
    }

    /**
     * Sends the join straight to the slave, naming the master by IP and status uuid, with no Wi-Fi
     * credentials.
     */
    private fun a98Join(
        master: DeviceItem,
        slave: DeviceItem,
        onComplete: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val ip = master.IP
        val uuid = master.devStatus.uuid
        // Only IP and security are copied, which is all buildDeviceUrl is given to form the
        // slave's base URL.
        val slaveInfo = DeviceInfoParam()
        slaveInfo.IP = slave.IP
        slaveInfo.security = slave.devStatus.security

        val joinCommand = "multiroom:JoinGroup:IP=$ip:uuid=$uuid"
        val requestURL = HttpApiBase.buildDeviceUrl(slaveInfo) + joinCommand
        Logger2.e("ZentaliaMRM", "joinGroup url :$requestURL")
        HttpApiBase.forItem(slave).getAsync(requestURL, object : ResponseCallback() {
            override fun onSuccess(response: Any) {
                // Same event-or-poll wait as the other flow, but this flow also rewrites the found
                // slave's group fields before storing it.
                Single.create<String> { emitter ->
                    var flag = true
                    val start = SystemClock.elapsedRealtime()
                    // Kept in disposables so the clear() calls in the callbacks and the loop stop
                    // listening.
                    disposables.add(RxBus.getInstance().observe()
                        .filter { it.eventType == RxBusEventType.SLAVE_ADD }
                        .subscribe {
                            when (it.eventType) {
                                RxBusEventType.SLAVE_ADD -> {
                                    val (masterUUid, slaveUUid) = it.eventObject as MRMNotifyBean
                                    if (DeviceHelper.getInstance()
                                            .isSameDeviceName(masterUUid, master.uuid)
                                        &&
                                        DeviceHelper.getInstance()
                                            .isSameDeviceName(slaveUUid, slave.uuid)
                                    ) {
                                        Logger2.e(
                                            "ZentaliaMRM",
                                            """
                 $taskName SLAVE_ADD masterUuid:$masterUUid  slaveUuid:$slaveUUid
                """.trimIndent())
                                        //加入成功
                                        DeviceGroupActions.getSlaveList(
                                            master,
                                            object : DeviceGroupActions.SlaveListCallback {
                                                // The emitter is not signalled here, so the polling
                                                // loop decides success or timeout.
                                                override fun onFailure(e: Throwable) {
                                                    disposables.clear()
                                                }

                                                override fun onSuccess(devs: List<DeviceItem>) {
                                                    var findNewSlave: DeviceItem? = null
                                                    for (item in devs) {
                                                        if (DeviceHelper.getInstance()
                                                                .isSameDeviceName(item.uuid, slave.uuid)
                                                        ) {
                                                            findNewSlave = item
                                                            break
                                                        }
                                                    }
                                                    if (null != findNewSlave) {
                                                        Logger2.e(
                                                            "ZentaliaMRM",
                                                            "$taskName getSlaveList uuid:${findNewSlave!!.uuid}  ${findNewSlave!!.Name}"
                                                        )

                                                        //存在群组中去，并从设备列表删除
                                                        val gIp = findNewSlave!!.IP
                                                        // Here the choice goes by address prefix: a slave
                                                        // reported under 10.10.10.x is removed from the
                                                        // application device manager, any other address from
                                                        // the UPnP list.
                                                        if (gIp.startsWith("10.10.10")) {
                                                            WAApplication.deviceManager.onDeviceRemovedByUuid(
                                                                slave.uuid
                                                            )
                                                        } else {
                                                            UpnpDeviceManager.getInstance()
                                                                .removeDeviceItemByUuid(slave.uuid)
                                                        }

                                                        //设备状态字段中设置主组件uuid
                                                        val masterUuid = master.devStatus.uuid
                                                        // The item from the master's list is changed in
                                                        // place: group 1, its master uuid, Router set to the
                                                        // master uuid, and pendSlave set to "slave".
                                                        val devStatusNew =
                                                            findNewSlave!!.devStatus
                                                        devStatusNew.group = 1
                                                        devStatusNew.master_uuid = masterUuid

                                                        //设备字段中设置主组件uuid
                                                        findNewSlave!!.Router = masterUuid
                                                        findNewSlave!!.pendSlave = "slave"
                                                        // Volume control is taken from the slave item known
                                                        // before the join, not from the master's list.
                                                        devStatusNew.volum_control =
                                                            slave.devStatus.volum_control

                                                        WASlaveListDeviceManager.getInstance()
                                                            .addDeviceItemByUuid(
                                                                findNewSlave!!.uuid,
                                                                findNewSlave
                                                            )
                                                        // Ends the polling loop; the emitter has already
                                                        // received its success.
                                                        flag = false
                                                        emitter.onSuccess(findNewSlave!!.uuid)
                                                    }
                                                    disposables.clear()
                                                }
                                            })
                                    }
                                }
                                else -> {}
                            }
                        })
                    // With a 30000 ms timeout the loop sleeps 5 s before each lookup, reads the
                    // list at about 5, 10 … 30 s, and reports the timeout on the check after that.
                    while (flag) {
                        if (SystemClock.elapsedRealtime() - start >= responseTimeout) {
                            emitter.onError(Throwable("$taskName timeout"))
                            disposables.clear()
                            break
                        }
                        // Sleeping before the lookup gives the slave time to appear before the
                        // first read.
                        Thread.sleep(5000)
                        val foundItem = WASlaveListDeviceManager.getInstance()
                            .getDeviceByUuid(slave.uuid)
                        // return@create leaves the whole lambda, so the tryOnError after the loop
                        // is skipped on this path.
                        if (foundItem != null) {
                            emitter.onSuccess(foundItem.uuid)
                            disposables.clear()
                            return@create
                        }
                    }
                    // Reached after the timeout break or after the event path has ended the loop;
                    // in both cases the emitter has already finished, so this call has no effect.
                    emitter.tryOnError(Throwable("$taskName timeout"))
                }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe({ data ->
                        run {
                            Logger2.e("ZentaliaMRM", "$taskName 成功")
                            // As in the other flow, success always reports "0", not the slave
                            // uuid.
                            onComplete.invoke("0")
                        }
                    }) { th ->
                        run {
                            onError.invoke(th)
                        }
                    }
            }

            // The join request failed, so the task ends without waiting for any event.
            override fun onFailure(e: Exception) {
                onError.invoke(Throwable("$taskName join command failed:" + e.localizedMessage))
            }
        })
    }
}
