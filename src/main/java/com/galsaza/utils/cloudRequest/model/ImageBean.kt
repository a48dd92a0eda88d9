package com.galsaza.utils.cloudRequest.model

/** One image of a device in a firmware check request: its name ("audiopro", "mcu") and current version. */
data class ImageBean(val imgName: String, val imgVersion: String)
