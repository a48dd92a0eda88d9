/*
 * Holds the server names and model checks used to recognise known media servers. Each check is an
 * exact, case-sensitive match against these lists or a fixed model name.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer

object NasModelUtils {
    @JvmField
    val wiimuMediaServerNames: List<String> =
        listOf("WiiM Amp MediaServer", "WiiM Media Server")

    @JvmField
    val mediaCenterNames: List<String> = listOf("Media Center")

    @JvmField
    val windowsPlayerSharingNames: List<String> = listOf("Windows Media Player Sharing")

    /**
     * Mutable, so entries can be added at runtime; it starts with the sharing name plus both media
     * server names.
     */
    @JvmField
    val allowedServerNames: MutableList<String> =
        mutableListOf<String>("Windows Media Player Sharing").also { it.addAll(wiimuMediaServerNames) }

    /** The speaker's own media server (its USB library). */
    @JvmField
    val ampModelNames: List<String> = wiimuMediaServerNames.filter { it.contains("Amp") }

    @JvmStatic
    fun isAmpModel(modelName: String?): Boolean = ampModelNames.contains(modelName)

    @JvmStatic
    fun isWiimuMediaServer(modelName: String): Boolean {
        return wiimuMediaServerNames.contains(modelName)
    }

    @JvmStatic
    fun isDs220jServer(host: NasServer?): Boolean {
        return host?.modelName == "DS220j"
    }


    @JvmStatic
    fun isWindowsPlayerSharing(modelName: String): Boolean {
        return windowsPlayerSharingNames.contains(modelName)
    }

}
