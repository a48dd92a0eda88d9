/*
 * Asks a slave device to join a master's group and reports the slave's uuid once the join is
 * confirmed. execute picks one of two command paths: the A31 path first reads the master's Wi-Fi
 * settings and then sends ConnectMasterAp to the slave, and the A98 path sends multiroom:JoinGroup
 * directly. After the slave accepts the HTTP command, both paths start a Single on
 * Schedulers.io(). It listens for RxBus SLAVE_ADD events and polls WASlaveListDeviceManager every
 * two seconds until the slave is confirmed or a timeout passes. The SLAVE_ADD subscription lives
 * in the inherited disposables container, which every ending clears, and onComplete or onError is
 * then called on an io thread.
 */
package com.zentalia.mrm

import android.os.SystemClock
import android.text.TextUtils
import app.device.command.BTCommandUrls
import com.galsaza.action.DeviceGroupActions
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceInfoParam
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import com.galsaza.model.GetNetWorkItems
import com.galsaza.model.MRMNotifyBean
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.utils.ByteStringUtils
import com.galsaza.utils.DeviceTypeChecker
import com.galsaza.utils.rxjava.RxBusEventType
import app.device.DeviceHelper
import app.net.retry.ApiResponse
import app.net.retry.HttpApiBase
import app.net.retry.HttpHeaders
import app.net.retry.ResponseCallback
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import logging.Logger2
import rxbus.RxBus

/**
 * 多房间加入任务
 *
 * 流程：
 * 1. getDevicePwdAndSecuremode(master) → 拿 SSID 和密码
 * 2. ConnectMasterAp:ssid=HEX:ch=...:auth=...:encry=...:pwd=...
 *    :JoinGroupMaster:eth{Eth2}:wifi{Apcli0}:uuid{UUID}
 * 3. RxBus 等待 SLAVE_ADD
 * 4. getSlaveList 校验
 *
 * A98：直接发送 multiroom:JoinGroup:IP=.. 命令
 */
class MultiRoomJoinTask(
    master: DeviceItem,
    slave: DeviceItem
) : MrmTask(master, slave) {

    /**
     * Used as the prefix of every log line and error message, so failures name both devices.
     */
    fun describe(): String =
        "MultiRoomJoinTask ${slave.Name} 加入 ${master.Name}"

    /**
     * Each branch returns, so exactly one join path runs per call.
     */
    override fun execute(onComplete: (uuid: String) -> Unit, onError: (Throwable) -> Unit) {
        Logger2.e("ZentaliaMRM", describe())

        // 主设备为 A98 时，从设备也必须是 A98
        val masterIsA98 = DeviceTypeChecker.hasWmrmVersion(master)

        // Only a wmrm master with a non-wmrm slave is rejected; a master without a wmrm version
        // always takes the A31 path, whatever the slave reports.
        if (masterIsA98 && !DeviceTypeChecker.hasWmrmVersion(slave)) {
            onError(Throwable("${describe()} A31 can not join to A98!!!"))
            return
        }
        if (masterIsA98) {
            a98Join(master, slave, onComplete, onError)
            return
        }

        // A31：先用 getDevicePwdAndSecuremode 拿到 ssid + pwd
        fetchWifiThenJoin(master, slave, onComplete, onError)
    }

    /**
     * 核心流程：拿 Master 的 Wi-Fi 密码 → 发 ConnectMasterAp 命令 → 等待 SLAVE_ADD → 校验 Slave
     */
    private fun fetchWifiThenJoin(
        master: DeviceItem,
        slave: DeviceItem,
        onComplete: (uuid: String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Both callbacks continue to a31ConnectMasterAp, so a failed password lookup does not stop
        // the join; it only changes the Wi-Fi parameters sent.
        DeviceGroupActions.getDevicePwdAndSecuremode(master, object : DeviceGroupActions.PasswordCallback {
            override fun onNetworkItems(workItems: GetNetWorkItems) {
                val status = master.devStatus
                // ssid 是 Master 的 SSID 经 hex 编码
                val ssidStr = status.ssid
                // The SSID comes from master.devStatus, not from workItems; Kotlin's toByteArray()
                // takes UTF-8 bytes, which are hex-encoded and then uppercased.
                val ssidHex = ByteStringUtils.bytesToHex(ssidStr.toByteArray()).uppercase(Locale.getDefault())

                // The network counts as secured when secureMode is exactly "1" or pwd is
                // non-empty. For example, secureMode "1" with an empty pwd still sends
                // auth=WPA2PSK and encry=AES, with an empty pwd field.
                val hasPassword = TextUtils.equals(workItems.secureMode, "1") ||
                        workItems.pwd.length > 0
                // The password is only uppercased here, not hex-encoded, and uses the default
                // locale.
                val pwdHex = workItems.pwd.uppercase(Locale.getDefault())
                val auth = if (hasPassword) "WPA2PSK" else "OPEN"
                val encry = if (hasPassword) "AES" else "NONE"
                val ch = status.WifiChannel

                // When softap_enable is "0", the ssid segment is left out entirely. Otherwise it
                // ends with a colon, so "ch=" follows directly in the command.
                val ssidParam = if (TextUtils.equals(workItems.softap_enable, "0")) "" else "ssid=$ssidHex:"

                a31ConnectMasterAp(
                    status = status,
                    ssidParam = ssidParam,
                    ch = ch,
                    auth = auth,
                    encry = encry,
                    pwd = pwdHex,
                    chext = "0",
                    onComplete = onComplete,
                    onError = onError
                )
            }

            // Fallback values: open network, no ssid segment, empty password, and the channel
            // still taken from the master's status.
            override fun onFailure(e: Throwable) {
                Logger2.e("ZentaliaMRM", "a31Join " + describe() + " pwd command failed:" + e.localizedMessage)
                // 密码获取失败时按开放网络继续
                val status = master.devStatus
                a31ConnectMasterAp(
                    status = status,
                    ssidParam = "",
                    ch = status.WifiChannel,
                    auth = "OPEN",
                    encry = "NONE",
                    pwd = "",
                    chext = "0",
                    onComplete = onComplete,
                    onError = onError
                )
            }
        })
    }

    /**
     * Builds the ConnectMasterAp command, sends it to the slave, and on acceptance waits for
     * confirmation through events and polling.
     */
    private fun a31ConnectMasterAp(
        status: DeviceProperty,
        ssidParam: String,
        ch: String,
        auth: String,
        encry: String,
        pwd: String,
        chext: String,
        onComplete: (uuid: String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Example with ssidParam "", ch "6", auth OPEN, encry NONE, pwd "", chext "0":
        // "ConnectMasterAp:ch=6:auth=OPEN:encry=NONE:pwd=:chext=0:JoinGroupMaster:eth…:wifi…:uuid…".
        // The master's eth2, apcli0 and uuid values are appended with no separator after each
        // keyword.
        val cmdURL = "ConnectMasterAp:${ssidParam}ch=${ch}:auth=${auth}:encry=${encry}:pwd=${pwd}:chext=${chext}:JoinGroupMaster:eth${status.eth2}:wifi${status.apcli0}:uuid${status.uuid}"
        // The command URL targets the slave, not the master; the master's details travel inside
        // the command.
        val a31JoinUrl = BTCommandUrls.buildCommandUrl(slave, cmdURL)
        // The password is masked by replacing ":pwd=<pwd>:"; with an empty password, ":pwd=:"
        // becomes ":pwd=***:".
        Logger2.e("ZentaliaMRM", "a31Join url :" + a31JoinUrl.replace(":pwd=$pwd:", ":pwd=***:"))

        val apiBase = HttpApiBase.forItem(slave)
        apiBase.getAsyncWithHeaders(
            HttpHeaders.defaultHeaders(),
            a31JoinUrl,
            object : ResponseCallback() {
                // A successful response only means the slave accepted the command; group
                // membership is confirmed later. The body is logged only when the response is an
                // ApiResponse.
                override fun onSuccess(response: Any) {
                    val body = if (response is ApiResponse) response.body else ""
                    Logger2.e("ZentaliaMRM", describe() + " a31Join request success :" + body)

                    // 订阅 SLAVE_ADD 事件，同时轮询设备列表，直到成功或超时
                    val single = Single.create<String> { emitter ->
                        val startTime = SystemClock.elapsedRealtime()
                        // Only the getSlaveList success branch clears this, which ends the polling
                        // loop at its next check.
                        var flag = true

                        // Stored in disposables so that any disposables.clear() also stops
                        // listening for events.
                        disposables.add(RxBus.getInstance().observe()
                            .filter { it.eventType == RxBusEventType.SLAVE_ADD }
                            .subscribe { event ->
                                when (event.eventType) {
                                    RxBusEventType.SLAVE_ADD -> {
                                        // Every SLAVE_ADD event reaches here; component1 and
                                        // component2 are read as the master and slave uuids and
                                        // compared with isSameDeviceName, not with ==.
                                        val mrmNotifyBean = event.eventObject as MRMNotifyBean
                                        val masterUUID = mrmNotifyBean.component1()
                                        val slaveUUID = mrmNotifyBean.component2()

                                        val masterMatch = DeviceHelper.getInstance().isSameDeviceName(masterUUID, master.uuid)
                                        val slaveMatch = DeviceHelper.getInstance().isSameDeviceName(slaveUUID, slave.uuid)
                                        if (masterMatch && slaveMatch) {
                                            Logger2.e("ZentaliaMRM", describe() + " SLAVE_ADD masterUuid:" + masterUUID + "  slaveUuid:" + slaveUUID)

                                            // A matching event is checked against the master's
                                            // slave list before it counts as success.
                                            DeviceGroupActions.getSlaveList(master, object : DeviceGroupActions.SlaveListCallback {
                                                override fun onSuccess(slaveList: List<DeviceItem>) {
                                                    var current: DeviceItem? = null
                                                    // Unlike the event check, this lookup uses plain
                                                    // string equality on uuid.
                                                    for (item in slaveList) {
                                                        if (item.uuid == slave.uuid) {
                                                            current = item
                                                            break
                                                        }
                                                    }
                                                    if (current != null) {
                                                        Logger2.e("ZentaliaMRM", describe() + " getSlaveList uuid:" + current.uuid + "  " + current.Name)
                                                        // Moves the slave from the UPnP store to the
                                                        // slave-list store under the list item's uuid, which
                                                        // also lets the polling loop find it.
                                                        UpnpDeviceManager.getInstance().removeDeviceItemByUuid(slave.uuid)
                                                        WASlaveListDeviceManager.getInstance().addDeviceItemByUuid(current.uuid, current)
                                                        flag = false
                                                        emitter.onSuccess(current.uuid)
                                                    }
                                                    // Runs whether or not the slave was found, so only
                                                    // the first matching SLAVE_ADD is acted on; after
                                                    // that, only polling or the timeout can end the
                                                    // wait.
                                                    disposables.clear()
                                                }
                                                override fun onFailure(throwable: Throwable?) {
                                                    disposables.clear()
                                                }
                                            })
                                        }
                                    }
                                    else -> {}
                                }
                            })

                        // The slave can be confirmed in three ways: the SLAVE_ADD path clears
                        // flag, the slave shows up in WASlaveListDeviceManager, or responseTimeout passes. The
                        // store is checked before each 2000 ms sleep, so a slave already known to
                        // the store succeeds at once. Thread.sleep blocks, which is why this
                        // Single subscribes on Schedulers.io().
                        while (flag) {
                            // responseTimeout is inherited from MrmTask. tryOnError does not throw
                            // to the plugin handler if the Single has already finished through the
                            // event path.
                            if (SystemClock.elapsedRealtime() - startTime >= responseTimeout) {
                                emitter.tryOnError(Throwable(describe() + " timeout"))
                                disposables.clear()
                                break
                            } else {
                                val currDevice = WASlaveListDeviceManager.getInstance().getDeviceByUuid(slave.uuid)
                                if (currDevice != null) {
                                    emitter.onSuccess(currDevice.uuid)
                                    disposables.clear()
                                    break
                                } else {
                                    Thread.sleep(2000)
                                }
                            }
                        }
                    }.subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())

                    // The returned Disposable is not kept; both callbacks run on an io thread, not
                    // the caller's.
                    single.subscribe(
                        { s ->
                            Logger2.e("ZentaliaMRM", describe() + " 成功")
                            onComplete(s)
                        },
                        { e -> onError(e) }
                    )
                }
                // A rejected or failed HTTP request is reported at once, and no event wait starts.
                override fun onFailure(exception: Exception) {
                    onError(Throwable(describe() + " join command failed:" + exception.localizedMessage))
                }
            }
        )
    }

    /**
     * A98：直接发送 multiroom:JoinGroup:IP=.. 命令
     */
    private fun a98Join(
        master: DeviceItem,
        slave: DeviceItem,
        onComplete: (uuid: String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The command carries the master's IP and devStatus.uuid (not master.uuid), while the
        // SLAVE_ADD match below compares against master.uuid.
        val masterIP = master.IP
        val masterUUID = master.devStatus.uuid

        // Only IP and security are set, enough for buildDeviceUrl to address the slave.
        val slaveParam = DeviceInfoParam().also {
            it.IP = slave.IP
            it.security = slave.devStatus.security
        }
        // The JoinGroup command is appended directly to the slave's base device URL.
        val urlStr = HttpApiBase.buildDeviceUrl(slaveParam) + "multiroom:JoinGroup:IP=$masterIP:uuid=$masterUUID"

        Logger2.e("ZentaliaMRM", "a98Join url :$urlStr")

        val apiBase = HttpApiBase.forItem(slave)
        apiBase.getAsync(urlStr, object : ResponseCallback() {
            // The response body is not inspected; any success starts the wait.
            override fun onSuccess(response: Any) {
                // 订阅 SLAVE_ADD 事件，同时轮询设备列表，直到成功或超时
                val single = Single.create<String> { emitter ->
                    val startTime = SystemClock.elapsedRealtime()
                    var flag = true

                    disposables.add(RxBus.getInstance().observe()
                        .filter { it.eventType == RxBusEventType.SLAVE_ADD }
                        .subscribe { event ->
                            when (event.eventType) {
                                RxBusEventType.SLAVE_ADD -> {
                                    val mrmNotifyBean = event.eventObject as MRMNotifyBean
                                    val a98MasterUUID = mrmNotifyBean.component1()
                                    val a98SlaveUUID = mrmNotifyBean.component2()

                                    val masterMatch = DeviceHelper.getInstance().isSameDeviceName(a98MasterUUID, master.uuid)
                                    val slaveMatch = DeviceHelper.getInstance().isSameDeviceName(a98SlaveUUID, slave.uuid)
                                    if (masterMatch && slaveMatch) {
                                        Logger2.e("ZentaliaMRM", describe() + " SLAVE_ADD masterUuid:" + a98MasterUUID + "  slaveUuid:" + a98SlaveUUID)

                                        DeviceGroupActions.getSlaveList(master, object : DeviceGroupActions.SlaveListCallback {
                                            override fun onSuccess(slaveList: List<DeviceItem>) {
                                                // This path matches list entries with
                                                // isSameDeviceName, not plain equality as in the A31
                                                // path.
                                                val device = slaveList.firstOrNull {
                                                    DeviceHelper.getInstance().isSameDeviceName(it.uuid, slave.uuid)
                                                }
                                                if (device != null) {
                                                    Logger2.e("ZentaliaMRM", describe() + " getSlaveList uuid:" + device.uuid + "  " + device.Name)
                                                    // Stores the original slave item under slave.uuid
                                                    // and emits slave.uuid rather than the list item's
                                                    // uuid; the UPnP store is not touched here.
                                                    WASlaveListDeviceManager.getInstance().addDeviceItemByUuid(slave.uuid, slave)
                                                    flag = false
                                                    emitter.onSuccess(slave.uuid)
                                                }
                                                // As in the A31 path, the event subscription ends
                                                // after the first matching SLAVE_ADD, whatever the
                                                // slave-list result.
                                                disposables.clear()
                                            }
                                            override fun onFailure(throwable: Throwable?) {
                                                disposables.clear()
                                            }
                                        })
                                    }
                                }
                                else -> {}
                            }
                        })

                    // This loop uses connectTimeout, not responseTimeout, and does not read flag.
                    // It sleeps 2000 ms before each WASlaveListDeviceManager check, so the earliest success
                    // here is about two seconds after the command was accepted.
                    while (true) {
                        // connectTimeout is inherited from MrmTask and is measured from when the
                        // Single starts, after the command was accepted.
                        if (SystemClock.elapsedRealtime() - startTime >= connectTimeout) {
                            emitter.onError(Throwable(describe() + " timeout"))
                            disposables.clear()
                            break
                        } else {
                            Thread.sleep(2000)
                            val currDevice = WASlaveListDeviceManager.getInstance().getDeviceByUuid(slave.uuid)
                            if (currDevice != null) {
                                emitter.onSuccess(currDevice.uuid)
                                disposables.clear()
                                break
                            }
                        }
                    }
                }.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

                // Same delivery as the A31 path: the result goes to onComplete or onError on an io
                // thread.
                single.subscribe(
                    { s ->
                        Logger2.e("ZentaliaMRM", describe() + " 成功")
                        onComplete(s)
                    },
                    { e -> onError(e) }
                )
            }
            // A failed JoinGroup request ends the task at once with the exception's message.
            override fun onFailure(exception: Exception) {
                onError(Throwable(describe() + " join command failed:" + exception.localizedMessage))
            }
        })
    }

}
