/*
 * Ends a group deactivate operation: both outcomes log, hide the progress on the group's activity
 * and send onSuccess with an empty string to the listener if one was given.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import status.GroupStatusCallback
import logging.Logger2
import p9.ThreadUtils2

class NoActiveOperateCallback(private val group: FragMRMGroup, private val listener: GroupOperateListener?) : GroupStatusCallback {
    override fun onError(e: Exception?) {
        Logger2.e("ZentaliaMRM_PersistentGroup", "operateGroup.noActive.failed: $e")
        ThreadUtils2.hideProgress(group.activity)
        listener?.onSuccess("")
    }

    override fun onSuccess(any: Any) {
        Logger2.e("ZentaliaMRM_PersistentGroup", "operateGroup.noActive.success: $any")
        ThreadUtils2.hideProgress(group.activity)
        listener?.onSuccess("")
    }
}
