package com.galsaza.view.pagesmsccontent.easylink.ble_link_3.model

import com.lp.ble.manager.ApItem

/** A network a device was set up on: the access point, the password given for it, and whether the Google BLE flow was used. */
data class APItemInfo(val apItem: ApItem, val password: String, val isGoogle: Boolean)
