/*
 * Keeps a shuffle flag for each server and container under a key built from the server uuid and
 * the container id. isShuffleEnabled reads it through PreferenceUtils.getBoolean. toggleShuffle
 * writes the inverted value through AppUtils2.putBoolean and returns that new value.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.zentalia.wiimu.common.utils.PreferenceUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import utils.AppUtils2

/*
 * 支持分类标签的打乱播放
 *  * 支持分类资源的打乱播放
 */

object ShuffleKeyHelper {

    private fun buildKey(nasServer: NasServer, container: ContainerItem): String {
        // A uuid "u1" and a container id "c9" give the key "shuffle_u1_c9".
        return String.format("shuffle_%s_%s", nasServer.uuid, container.id)
    }

    fun isShuffleEnabled(nasServer: NasServer, container: ContainerItem): Boolean {
        val key = buildKey(nasServer, container)
        return PreferenceUtils.getBoolean(key)
    }

    fun toggleShuffle(nasServer: NasServer, container: ContainerItem): Boolean {
        val key = buildKey(nasServer, container)
        val enabled = PreferenceUtils.getBoolean(key)
        AppUtils2.putBoolean(key, !enabled)

        return !enabled
    }
}
