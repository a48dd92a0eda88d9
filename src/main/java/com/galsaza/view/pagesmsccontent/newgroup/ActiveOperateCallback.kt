/*
 * Ends a group activate operation: on either outcome it logs, hides the progress shown on the
 * group's activity, then sends onSuccess with an empty string to the listener if one was given.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import status.GroupStatusCallback
import logging.Logger2
import p9.ThreadUtils2

class ActiveOperateCallback(private val group: FragMRMGroup, private val listener: GroupOperateListener?) : GroupStatusCallback {
    override fun onError(e: Exception?) {
        Logger2.e("ZentaliaMRM_PersistentGroup", "operateGroup.Active.failed: $e")
        ThreadUtils2.hideProgress(group.activity)
        listener?.onSuccess("")

    }

    override fun onSuccess(any: Any) {
        Logger2.e("ZentaliaMRM_PersistentGroup", "operateGroup.Active.success: $any")
        ThreadUtils2.hideProgress(group.activity)
        listener?.onSuccess("")
    }
}
