package com.galsaza.view.pagesmsccontent.newgroup

/** Result of a group operation (create, join, rename, ungroup): done with a message, or failed. */
interface GroupOperateListener {
    fun onSuccess(msg: String)

    fun onFailure(e: Exception?)
}
