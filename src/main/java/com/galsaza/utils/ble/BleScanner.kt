package com.galsaza.utils.ble

import ble.BleScanManager
import ble.ScanListener
import com.blankj.utilcode.util.ActivityUtils
import com.galsaza.utils.BLEDialogUtil
import com.lp.ble.entity.BleDevice2

/**
 * Scans for speakers over BLE through BleScanManager and keeps the devices found, one per
 * address. When Bluetooth is off the scan cannot start and the user is asked to switch it on.
 */
object BleScanner {

    val results = mutableListOf<BleDevice2>()

    /** online: scan for devices already on the network (BleScanManager.startOnlineScan). */
    fun startScan(online: Boolean, callback: BLEDialogUtil.DialogCallback?) {
        val listener = object : ScanListener {
            override fun onScanFinished() {}

            override fun onScanError(error: Int) {
                // 3: the adapter is off (BleManager.checkBluetoothState)
                if (error == 3) {
                    BLEDialogUtil.showBluetoothOffDialog(ActivityUtils.getTopActivity(), callback)
                }
            }

            override fun onDeviceFound(device: BleDevice2) {
                synchronized(results) {
                    if (results.none { it.device?.address == device.device?.address }) results.add(device)
                }
            }
        }
        if (online) {
            BleScanManager.getInstance().startOnlineScan(listener)
        } else {
            BleScanManager.getInstance().startScan(listener)
        }
    }

    fun stopScan() {
        BleScanManager.getInstance().stopScan()
        BleScanManager.getInstance().stopOnlineScan()
    }

    fun clearResults() {
        synchronized(results) { results.clear() }
    }
}
