/*
 * Handles the ungroup reply when several devices were selected. Either outcome commits the group
 * to the Ref's device, and success first drops devices related to the fragment's current device.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import app.net.retry.ResponseCallback
import com.galsaza.model.DeviceItem
import com.galsaza.service.WASlaveListDeviceManager
import kotlin.jvm.internal.Ref
import logging.Logger2

class MultiDeviceUngroupCallback(private val group: FragMRMGroup, private val ref: Ref.ObjectRef<*>) : ResponseCallback() {
    override fun onError(e: Exception?) {
        super.onError(e)
        Logger2.e("ZentaliaMRM_PersistentGroup", "组设备进入,选择了多个设备 ungroup failed " + e?.localizedMessage)
        // Ref.element is read when the reply arrives and must be a DeviceItem or null, or the cast
        // throws.
        group.commitGroupTo(ref.element as DeviceItem?)
    }

    override fun onSuccess(`object`: Any?) {
        super.onSuccess(`object`)
        Logger2.e("ZentaliaMRM_PersistentGroup", "组设备进入,选择了多个设备 ungroup success")
        WASlaveListDeviceManager.getInstance().removeRelatedDevices(
                group.getCurrentDevice()?.uuid)
        group.commitGroupTo(ref.element as DeviceItem?)
    }
}
