/*
 * Serializable record of one device group: its name, ids, owning uuid, type codes, update time and
 * slave list.
 */
package com.zentalia.mrm.newgroup

import java.io.Serializable

class Group : Serializable {
    var group_name: String? = ""

    var group_id: String? = ""

    var slavelist: ArrayList<Slave>? = ArrayList()

    var uuid: String? = ""

    var type: Int = 0

    var group_type: Int = 0

    var current_group_id: String? = ""

    var update_time: String = ""

}
