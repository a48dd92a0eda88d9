/*
 * Handles the reply to ungrouping a selected child device. Either outcome logs and calls
 * onGroupJoined on the fragment, and only success first removes devices related to the fragment's
 * current device.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import app.net.retry.ResponseCallback
import com.galsaza.service.WASlaveListDeviceManager
import logging.Logger2

class ChildDeviceUngroupCallback(private val group: FragMRMGroup) : ResponseCallback() {
    override fun onError(e: Exception?) {
        super.onError(e)
        Logger2.e("ZentaliaMRM_PersistentGroup", "组设备进入,选择的子设备 ungroup failed " + e?.localizedMessage)
        group.onGroupJoined()
    }

    override fun onSuccess(`object`: Any?) {
        super.onSuccess(`object`)
        Logger2.e("ZentaliaMRM_PersistentGroup", "组设备进入,选择的子设备 ungroup success")
        WASlaveListDeviceManager.getInstance().removeRelatedDevices(
                group.getCurrentDevice()?.uuid)
        group.onGroupJoined()
    }
}
