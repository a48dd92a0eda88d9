package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.USBEntity

import java.util.HashMap

private val usbEntityList by lazy { HashMap<String, USBEntity>() }

/**
 * Every call returns the same shared map, not a copy.
 */
fun getUsbEntities(): HashMap<String, USBEntity> {
    return usbEntityList
}
