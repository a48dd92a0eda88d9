/*
 * Discards the join result and tells the listener onSuccess with an empty string.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import com.zentalia.mrm.MrmGroupCallback

class NewGroupFailResultCallback(private val listener: GroupOperateListener?) : MrmGroupCallback {
    override fun onResult(result: String) {
        listener?.onSuccess("");
    }
}
