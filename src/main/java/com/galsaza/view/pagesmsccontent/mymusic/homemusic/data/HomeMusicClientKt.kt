/*
 * Holds one file-private object store named "view" that is built lazily and shared through
 * getBoxStore.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data

import io.objectbox.BoxStore
import utils.AppUtils2

private val boxStore: Lazy<BoxStore> = lazy {
    MyObjectBox.builder().androidContext(AppUtils2.getApp()).name("view").build()
}
fun getBoxStore(): BoxStore = boxStore.value
