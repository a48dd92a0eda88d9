package com.galsaza.view.pagesmsccontent

import com.galsaza.model.DeviceItem
import app.playlist3.PlayMusicListFactory

/**
 * 音源类型检查器
 * 用于判断音源类型的有效性
 */
object SourceTypeChecker {

    /**
     * 判断是否为有效的音源类型
     * @param sourceType 音源类型字符串
     * @return true 如果是有效的音源类型
     */
    fun isSupportedSource(sourceType: String?): Boolean {
        // Null is rejected before any account lookup.
        if (sourceType == null) {
            return false
        }

        return when {
            // Spotify
            "SPOTIFY".equals(sourceType, ignoreCase = true) -> true
            // bralaVio 在线广播
            sourceType == "bralaVio" -> true
            // TuneIn 在线广播
            sourceType == "newTuneIn" -> true
            // CustomRadio 自定义广播
            sourceType == "CustomRadio" -> true
            // 设备声音/UPnP来源
            sourceType == "DeviceSound" -> true
            sourceType == "UPnPServer" -> true
            // 其他特殊音源
            sourceType == "RadioParadise" -> true
            sourceType == "SleepRadio" -> true
            sourceType == "SleepSound" -> true
            sourceType == "Zentalia Radio" -> true
            // 检查云音乐账号token
            else -> {
                // Sources not listed are supported only when their account has a non-empty token.
                // A null token counts as unsupported.
                val account = PlayMusicListFactory.getAccountBySource(sourceType)
                account.token?.isNotEmpty() ?: false
            }
        }
    }

    /**
     * 判断 Pandora 类型是否支持
     * @param item 设备对象
     * @param sourceType 音源类型
     * @return true 如果支持
     */
    fun isPandoraSupported(item: DeviceItem?, sourceType: String): Boolean {
        // True only when the device reports isSupportPandora2 and sourceType is exactly "Pandora".
        // A null device gives false.
        return if (item?.servicesCapability != null && item.servicesCapability?.isSupportPandora2 == true) {
            sourceType == "Pandora"
        } else {
            false
        }
    }
}
