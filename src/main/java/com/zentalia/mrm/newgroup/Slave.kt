package com.zentalia.mrm.newgroup

import java.io.Serializable

/** A member of a saved group other than its master. */
class Slave : Serializable {
    var name: String? = ""

    var uuid: String? = ""

    var master_uuid: String? = ""
}
