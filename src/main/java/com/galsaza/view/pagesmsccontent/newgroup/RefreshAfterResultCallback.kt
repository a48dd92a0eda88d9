/*
 * Ignores the result text and always calls onGroupJoined on the fragment.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import com.zentalia.mrm.MrmGroupCallback

class RefreshAfterResultCallback(private val group: FragMRMGroup) : MrmGroupCallback {
    override fun onResult(result: String) {
        group.onGroupJoined()
    }
}
