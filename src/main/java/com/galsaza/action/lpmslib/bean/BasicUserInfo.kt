/*
 * Holds a serializable user profile, with nested stream service entries, and reports whether a
 * login is missing.
 */
package com.galsaza.action.lpmslib.bean

import java.io.Serializable

class BasicUserInfo : Serializable {
    var version: String? = null

    var userId: String? = null
    var showName: String? = null
    var id: String? = null
    var streamServices: List<BasicUserInfo>? = null

    fun isNotLogin(): Boolean {
        // Counts as logged in when the id is "newTuneIn", even without a user id.
        return (userId == null || userId!!.isEmpty()) && "newTuneIn" != id
    }
}
