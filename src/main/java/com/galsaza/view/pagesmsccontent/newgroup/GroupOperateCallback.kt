/*
 * Ends a group operation by logging and hiding the progress on the group's activity. It then
 * passes the outcome to the optional listener: success as an empty string, failure with the
 * original exception.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import status.GroupStatusCallback
import logging.Logger2
import p9.ThreadUtils2

class GroupOperateCallback(private val group:FragMRMGroup,private val listener:GroupOperateListener?): GroupStatusCallback {
    override fun onSuccess(any: Any) {
        Logger2.e("ZentaliaMRM_PersistentGroup","operateGroup.success: $any")
        ThreadUtils2.hideProgress(group.activity);
        listener?.onSuccess("");
    }

    override fun onError(e: Exception?) {
        Logger2.e("ZentaliaMRM_PersistentGroup","operateGroup.failed: $e")
        ThreadUtils2.hideProgress(group.activity);
        listener?.onError(e);
    }

}
