/*
 * Ignores the result text and reports onSuccess with an empty string.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import com.zentalia.mrm.MrmGroupCallback

class SuccessResultCallback(private val listener: GroupOperateListener?) : MrmGroupCallback {
    override fun onResult(result: String) {
        listener?.onSuccess("");
    }
}
