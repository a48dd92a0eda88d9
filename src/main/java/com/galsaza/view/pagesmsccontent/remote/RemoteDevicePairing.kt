/*
 * Finds remote devices and walks the user through pairing them one at a time, keeping all of its
 * state in this single object. Devices come either from a local BLE scan, which is restarted on a
 * timer until something new appears, or from an HTTP query to the device at a given IP. The HTTP
 * query is allowed only after startHttpSearchTimeout gets an OK reply. Both paths add unique
 * entries to foundDevices and then call showNextDevice, which offers the first device not in
 * pairedDevices in a PairRemoteDialog. Confirming reports success to the stored callback;
 * cancelling marks that device as paired and offers the next one. setup supplies the activity and
 * callback, and both are dropped when that activity is destroyed.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.lp.ble.entity.BleDevice2
import com.lp.ble.manager.BleScanCallback as LpBleScanCallback
import com.lp.ble.manager.LpBleServiceManager
import com.galsaza.action.DeviceSettingAction
import com.galsaza.utils.JsonUtils
import com.galsaza.utils.PermissionUtils
import com.galsaza.utils.ble.BleErrorHandler
import com.galsaza.view.dlg.extenddlg.ExtendDialogListener2
import logging.Logger2
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import org.json.JSONObject
import java.util.LinkedList

object RemoteDevicePairing {

    /**
     * Set by setup or startHttpSearchTimeout and cleared when that same activity is destroyed;
     * showNextDevice opens no dialog while it is null.
     */
    var activity: FragmentActivity? = null
        private set
    private var ip = ""
    private var httpSearchEnabled = false
    /**
     * Every device seen by the BLE or HTTP search, in arrival order and unique by identification;
     * only reset clears it.
     */
    val foundDevices: LinkedList<LPRemoteDevItem> = LinkedList<LPRemoteDevItem>()

    /**
     * Receives onFailure when search is not supported or no new device is left, and onSuccess when
     * the user confirms a dialog.
     */
    var callback: PairCallback? = null
        private set
    val notSupportMsg = "not support http search remote"
    val notFoundMsg = "not find remote device"
    val startPairingMsg = "start pair remote device"
    val pairSuccessMsg = "pair remote success"
    /**
     * True while a dialog is waiting for the user's choice; during that time showNextDevice keeps
     * a showing dialog instead of replacing it.
     */
    private var resultPending = false
    private var pairDialog: PairRemoteDialog? = null
    var selectedDevice: LPRemoteDevItem? = null
        private set

    /**
     * Call this before searching so that dialogs have an activity and results have a callback;
     * each call registers another destroy observer on the given activity.
     */
    fun setup(ip: String, activity: FragmentActivity, callback: PairCallback) {
        this.ip = ip
        this.activity = activity
        this.callback = callback
        releaseOnDestroy(activity)
    }

    private fun releaseOnDestroy(owner: FragmentActivity) {
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_DESTROY) return
                source.lifecycle.removeObserver(this)
                // State is cleared only if the stored activity is still this owner, so when setup
                // has since moved to a newer activity, destroying the older one leaves the newer
                // state intact.
                if (activity === owner) {
                    pairDialog?.dismiss()
                    pairDialog = null
                    activity = null
                    callback = null
                }
            }
        })
    }

    fun setHttpSearchEnabled(enabled: Boolean) {
        httpSearchEnabled = enabled
    }

    private var pairingInProgress = false

    /**
     * Rebuilt by refreshNewDevices as foundDevices minus pairedDevices; its first element is the
     * device offered next.
     */
    val newDevices: LinkedList<LPRemoteDevItem> = LinkedList<LPRemoteDevItem>()

    private var retryCount = 0

    private var maxRetry = 5

    private val MSG_SEARCH = 1

    private val searchSuccessMsg = "search success"

    /**
     * Holds the devices the user cancelled; they are not offered again until reset.
     */
    val pairedDevices: LinkedList<LPRemoteDevItem> = LinkedList<LPRemoteDevItem>()

    // region 蓝牙扫描
    fun startRemoteSearch() {
        // Without location permission the call does nothing, and no failure is reported.
        if (!PermissionUtils.hasLocationPermission()) return
        startBleScan()
        retryCount = 0
        // Starts a loop in which the handler checks for new devices after 3 s. If there are none,
        // the scan is stopped, restarted 2 s later and the check rescheduled, giving checks at 3
        // s, 8 s, 13 s and so on. The loop runs until a device shows up or stopScan or reset
        // clears the handler.
        scheduleRetry()
    }

    private fun startBleScan() {
        LpBleServiceManager.getInstance().startScanning(BleScanCallback())
    }

    private fun scheduleRetry() {
        retryCount++
        handler.sendEmptyMessageDelayed(MSG_SEARCH, 3000)
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that first
     * initializes this object.
     */
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_SEARCH) {
                // Once any new device exists, no restart is scheduled and the current scan keeps
                // running until stopScan.
                if (newDevices.isEmpty()) {
                    restartScanLater()
                }
            }
        }
    }

    private fun restartScanLater() {
        stopScan()
        handler.postDelayed({ startScanWithRetry() }, 2000)
    }

    private fun startScanWithRetry() {
        startBleScan()
        scheduleRetry()
    }

    fun stopScan() {
        // All messages and callbacks are dropped first, so a pending restart cannot start the scan
        // again.
        handler.removeCallbacksAndMessages(null)
        LpBleServiceManager.getInstance().stopScanning()
    }

    private fun addBleDevice(bleDevice: BleDevice2?) {
        if (bleDevice != null) {
            var firstTime = true
            for (item in foundDevices) {
                // TextUtils.equals treats two null identifications as equal, so at most one device
                // without an identification is kept.
                if (TextUtils.equals(item.identification, bleDevice.identification)) {
                    firstTime = false
                    break
                }
            }
            if (firstTime) {
                Logger2.e(
                    "UI", RemoteConstants.getTag() +
                            " addRemoteControl: " + bleDevice.device?.name + " " + bleDevice.identification
                )
                // A device with no name keeps LPRemoteDevItem's default name.
                val deviceName = bleDevice.device?.name
                val item = LPRemoteDevItem().apply {
                    identification = bleDevice.identification
                    if (deviceName != null) {
                        name = deviceName
                    }
                }
                foundDevices.add(item)
            }
        }
        // Runs for every report, including duplicates and a null device, so the dialog guard in
        // showNextDevice decides whether anything changes.
        showNextDevice()
    }
    // endregion 蓝牙扫描

    // region http方式搜索远程设备
    fun searchHttpRemote(ip: String) {
        // Only HttpTimeoutCallback sets this flag, so startHttpSearchTimeout must first get an OK
        // body before this method queries the device.
        if (httpSearchEnabled) {
            DeviceSettingAction.getBleDiscoveryResult(ip, HttpSearchCallback())
        } else {
            callback?.onFailure(notSupportMsg)
        }
    }

    /**
     * 设置http搜索超时，根据结果判断是否支持http方式搜索远程设备
     */
    fun startHttpSearchTimeout(ip: String, activity: FragmentActivity, timeoutSeconds: Int) {
        // Unlike setup, this stores the activity without setting a callback or adding a destroy
        // observer.
        this.activity = activity
        DeviceSettingAction.startBleScan(ip, timeoutSeconds, HttpTimeoutCallback())
    }

    private fun addHttpDevice(result: RemoteScanBleResultItem.ResultItem?) {
        if (result != null) {
            var firstTime = true
            for (item in foundDevices) {
                // HTTP results use ad as the identification, so a device seen by both BLE and HTTP
                // with the same value is kept only once.
                if (TextUtils.equals(item.identification, result.ad)) {
                    firstTime = false
                    break
                }
            }
            if (firstTime) {
                Logger2.e(
                    "UI", RemoteConstants.getTag() +
                            " addHttpRemoteControl: " + result.name + " " + result.ad
                )
                val item = LPRemoteDevItem().apply {
                    identification = result.ad
                    name = result.name
                }
                foundDevices.add(item)
            }
        }
        showNextDevice()
    }
    // endregion http方式

    fun startPairing(ipAddress: String, item: LPRemoteDevItem?, callback: PairCallback) {
        val params = buildPairParams(item)
        Logger2.e("UI", RemoteConstants.getTag() + " startPairing param:" + params)
        // Results go to the callback passed in here, not to the one stored by setup.
        DeviceSettingAction.pairBleHid(ipAddress, params, PairResultCallback(callback))
    }

    /**
     * Example: an item named Remote gives {"timeout":30,"name":"Remote"}, while a null item or an
     * empty name gives {"timeout":30}.
     */
    fun buildPairParams(item: LPRemoteDevItem?): String {
        val param = JSONObject()
        // 默认30s
        param.put("timeout", 30)
        val name: String = item?.name ?: ""
        if (!TextUtils.isEmpty(name)) {
            param.put("name", name)
        }
        // 地址固定为空
        val address = ""
        if (!TextUtils.isEmpty(address)) {
            param.put("addr", address)
        }
        return param.toString()
    }

    private fun showNextDevice() {
        refreshNewDevices()
        // Happens when no found device remains outside pairedDevices.
        if (newDevices.isEmpty()) {
            callback?.onFailure(notFoundMsg)
        } else {
            pairDialog?.let { dialog ->
                if (dialog.isShowing == true && resultPending) return
                dialog.dismiss()
                pairDialog = null
            }
            val next = newDevices.first
            // Only setPairingInProgress sets this back to false.
            pairingInProgress = true
            resultPending = true
            // Without an activity no dialog is made, yet resultPending stays true and
            // selectedDevice is left unchanged.
            pairDialog = if (activity != null) PairRemoteDialog(activity!!) else null
            pairDialog?.let { dialog ->
                dialog.setCancelable(false)
                dialog.setDevice(next)
                selectedDevice = next
                dialog.setListener(ResultDialogCallback(next))
                dialog.resume()
            }
        }
    }

    private fun refreshNewDevices() {
        // The list is rebuilt from scratch on every call and keeps the order of foundDevices; the
        // nested loop costs found × paired comparisons.
        newDevices.clear()
        for (item in foundDevices) {
            var newOne = true
            for (pairedItem in pairedDevices) {
                if (TextUtils.equals(item.identification, pairedItem.identification)) {
                    newOne = false
                    break
                }
            }
            if (newOne) {
                newDevices.add(item)
            }
        }
    }

    fun reset() {
        // Drops pending retry messages but does not call stopScanning, and leaves activity,
        // callback and pairingInProgress as they are.
        pairDialog?.dismiss()
        pairDialog = null
        httpSearchEnabled = false
        selectedDevice = null
        foundDevices.clear()
        newDevices.clear()
        pairedDevices.clear()
        handler.removeCallbacksAndMessages(null)
    }

    fun setResultPending(pending: Boolean) {
        resultPending = pending
    }

    fun setPairDialog(dialog: PairRemoteDialog?) {
        pairDialog = dialog
    }

    fun setPairingInProgress(inProgress: Boolean) {
        pairingInProgress = inProgress
    }

    fun isPairingInProgress(): Boolean = pairingInProgress

    // region 内部类
    private class ResultDialogCallback(private val item: LPRemoteDevItem?) :
        ExtendDialogListener2 {
        /**
         * Confirming reports success without adding the device to pairedDevices and without
         * showing another dialog.
         */
        override fun onResult(uri: Any?) {
            Logger2.e("UI", RemoteConstants.getTag() + " showResultDlg:onConfirm")
            setResultPending(false)
            setPairDialog(null)
            callback?.onSuccess(pairSuccessMsg)
        }

        override fun onCancel() {
            Logger2.e("UI", RemoteConstants.getTag() + " showResultDlg:onCancel")
            setResultPending(false)
            setPairDialog(null)
            // Marking the cancelled device as paired removes it from the next refreshNewDevices,
            // so showNextDevice moves on to the following device or reports notFoundMsg.
            item?.let { pairedDevices.add(it) }
            showNextDevice()
        }
    }

    private class BleScanCallback : LpBleScanCallback {
        override fun onDeviceFound(bleDevice: BleDevice2?) {
            // A null device, or one whose isConnected is true, goes on to addBleDevice; all others
            // are ignored.
            if (bleDevice?.isConnected ?: true) {
                addBleDevice(bleDevice)
            }
        }

        override fun onScanFinished() {
            Logger2.e("UI", RemoteConstants.getTag() + " LPBLEScanFinish.")
        }

        override fun onScanFailed(errorCode: Int) {
            Logger2.e("UI", RemoteConstants.getTag() + " LPBLEScanFailed :" + errorCode)
            // The stored activity is passed on to the shared error handler even when it is null.
            BleErrorHandler.getInstance().handleScanError(activity, errorCode)
        }
    }

    private class HttpTimeoutCallback :
        ResponseCallback() {
        override fun onFailure(e: Exception?) {
            super.onFailure(e)
            setHttpSearchEnabled(false)
            Logger2.e(
                "UI",
                RemoteConstants.getTag() + " start http search remote set timeout failed:" + e
            )
        }

        override fun onSuccess(obj: Any?) {
            super.onSuccess(obj)
            if (obj == null) {
                // A null response is turned into a failure, which switches HTTP search off.
                onFailure(Exception("response is null"))
                return
            }
            //result=OK
            val result: String? = (obj as ApiResponse).body
            Logger2.e(
                "UI",
                RemoteConstants.getTag() + " start http search remote set timeout success:" + result
            )
            // Example: a body of ok or OK enables HTTP search, while any other body, including
            // null, disables it.
            setHttpSearchEnabled("OK".equals(result, ignoreCase = true))
        }
    }

    private class HttpSearchCallback :
        ResponseCallback() {
        override fun onFailure(e: Exception?) {
            super.onFailure(e)
            Logger2.e(
                "UI", RemoteConstants.getTag() +
                        " get http search remote discovery result failed:" + e
            )
            callback?.onFailure(notSupportMsg)
        }

        override fun onSuccess(obj: Any?) {
            super.onSuccess(obj)
            if (obj == null) {
                onFailure(Exception("response is null"))
                return
            }
            val result: String? = (obj as ApiResponse).body
            Logger2.e(
                "UI", RemoteConstants.getTag() +
                        " get http search remote discovery result success:" + result
            )
            val bleResult = JsonUtils.instance
                .fromJson(result!!, RemoteScanBleResultItem::class.java) as RemoteScanBleResultItem?
            if (bleResult != null && bleResult.num > 0) {
                val bleList = bleResult.list
                if (bleList != null && bleList.size > 0) {
                    //过滤是LPRC则忽略
                    for (item in bleList) {
                        if ("LP RC".equals(item.name, ignoreCase = true)) continue
                        addHttpDevice(item)
                    }
                    // Items are added one at a time and each calls showNextDevice; a failure
                    // follows only if nothing at all has been found, earlier BLE finds included.
                    if (foundDevices.size == 0) {
                        onFailure(Exception("search http remote  empty"))
                    }
                    return
                }
            }
            onFailure(Exception("search http remote  empty"))
        }
    }

    private class PairResultCallback(private val callback: PairCallback) :
        ResponseCallback() {
        override fun onFailure(e: Exception?) {
            super.onFailure(e)
            Logger2.e(
                "UI",
                RemoteConstants.getTag() + " bleHIDPair onFailure:" + e?.localizedMessage
            )
            val msg = e?.localizedMessage
            // A failure without a message reports the exception itself instead.
            callback.onFailure("pair failed:${msg ?: e}")
        }

        override fun onSuccess(obj: Any?) {
            super.onSuccess(obj)
            if (obj == null) {
                onFailure(Exception("response is null"))
                return
            }
            val msg: String? = (obj as ApiResponse).body
            Logger2.e("UI", RemoteConstants.getTag() + " bleHIDPair success:" + msg)
            // The raw response body is passed on as the success message.
            callback.onSuccess(msg!!)
        }
    }
}
