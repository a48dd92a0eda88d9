/*
 * Handles the reply to the ungroup sent when entering from a group device. Both outcomes end in
 * onGroupJoined, and success first removes devices related to the current device's uuid, which may
 * be null.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import app.net.retry.ResponseCallback
import com.galsaza.service.WASlaveListDeviceManager
import logging.Logger2

class GroupDeviceUngroupCallback(private val group: FragMRMGroup) : ResponseCallback() {
    override fun onError(e: Exception?) {
        super.onError(e)
        Logger2.e("ZentaliaMRM_PersistentGroup", "组设备进入的 ungroup failed " + e?.localizedMessage)
        group.onGroupJoined()
    }

    override fun onSuccess(`object`: Any?) {
        super.onSuccess(`object`)
        Logger2.e("ZentaliaMRM_PersistentGroup", "组设备进入的 ungroup success")
        WASlaveListDeviceManager.getInstance().removeRelatedDevices(
                group.getCurrentDevice()?.uuid)
        group.onGroupJoined();
    }
}
