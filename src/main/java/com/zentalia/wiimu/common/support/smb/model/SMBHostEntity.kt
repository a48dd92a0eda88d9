/*
 * Holds an SMB host as parsed from discovery JSON, plus login fields filled in afterwards, and
 * derives its UNC folder path and the name@ip tracking key.
 */
package com.zentalia.wiimu.common.support.smb.model

import com.google.gson.annotations.SerializedName
import s9.isNotNullOrEmpty

data class SMBHostEntity(
    @SerializedName("name") var name: String,
    @SerializedName("address") var ip: String,
    @SerializedName("group") var group: String,
    @SerializedName("type") var type: Int = 0,
) {
    var folderList: List<String>? = null //host share folder list
    var userName = ""
    var password = ""
    var folderName: String? = ""

    fun connectable() =
        name.isNotNullOrEmpty() &&
                folderName.isNotNullOrEmpty() &&
                userName.isNotNullOrEmpty() &&
                password.isNotNullOrEmpty()

    /**
     * For name "NAS" and folderName "Music" this gives \\NAS\Music.
     */
    fun getFolderPath() = "\\\\" + this.name + '\\' + (folderName ?: "")

    val identity: String
        get() = "$name@$ip"

}
