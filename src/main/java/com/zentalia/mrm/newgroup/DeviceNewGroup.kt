package com.zentalia.mrm.newgroup

import java.io.Serializable

/** The saved groups one device reports, as its JSON carries them. */
class DeviceNewGroup : Serializable {
    var uuid: String? = ""

    var updater: String? = ""

    var current_group_id: String? = ""

    var grouplist: ArrayList<Group>? = ArrayList()
}
