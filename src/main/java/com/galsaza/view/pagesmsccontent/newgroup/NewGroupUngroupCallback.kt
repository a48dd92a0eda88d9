/*
 * Continues new-group creation after ungrouping the chosen device. Whether the ungroup fails or
 * succeeds, it starts the join-group thread with that device and the fragment's checked devices,
 * and only the result callback differs.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import app.net.retry.ResponseCallback
import com.galsaza.model.DeviceItem
import com.galsaza.model.group.GROUP_TYPE
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.utils.MrmGroupHelper
import logging.Logger2

class NewGroupUngroupCallback(private val item: DeviceItem?,private val group: FragMRMGroup, private val listener: GroupOperateListener?) : ResponseCallback() {

    override fun onError(e: Exception?) {
        super.onError(e)
        Logger2.e("ZentaliaMRM_PersistentGroup","new group ungroup failed "+e?.localizedMessage)
        // The item is passed twice. Both result callbacks send the same onSuccess("") to the
        // listener, so the listener sees no difference between the two paths.
        MrmGroupHelper.startJoinGroupThread(
                item,
                GROUP_TYPE.DEVICE_JOIN_GROUP_UI2,
                item,
                group.getCheckedDevices(),
                NewGroupFailResultCallback(listener)
        )
    }

    override fun onSuccess(variable: Any?) {
        super.onSuccess(variable)
        Logger2.e("ZentaliaMRM_PersistentGroup","new group ungroup success")
        // Only the success path clears devices related to item, and it does so before the join
        // thread is started.
        WASlaveListDeviceManager.getInstance().removeRelatedDevices(item?.uuid)
        MrmGroupHelper.startJoinGroupThread(
                item,
                GROUP_TYPE.DEVICE_JOIN_GROUP_UI2,
                item,
                group.getCheckedDevices(),
                NewGroupSuccessResultCallback(listener)
        )
    }
}
