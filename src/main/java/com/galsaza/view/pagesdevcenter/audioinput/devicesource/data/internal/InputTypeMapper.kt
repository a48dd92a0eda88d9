/*
 * Turns the input modes a device reports into an ordered AudioInputItemList. mapInputList maps
 * each mode to a PLM type and keeps only the types that pass the availability check. It then
 * builds each item through AudioInputItemFactory with the mode as its source name, attaches the
 * matching sound card entry by mode, and finally puts the items in plmIndexList order. Both lookup
 * tables are built lazily on first use and never change afterwards.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.internal

import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility.AudioInputListFromCapbility
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioInputSoundCardListItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioInputSoundCardModeList
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItem
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItemList
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper
import utils.AppUtils2

/**
 * 将设备返回的输入模式列表，映射为客户端可识别的 PLM 类型列表。
 *
 * 处理流程：
 * 1. 将 mode → PLM 类型做归一化（如 "wifi" → "PLM_CLOUD_PLAY"）
 * 2. 筛选设备实际支持的输入源，并按 PLM 索引表排序
 * 3. 构建 [AudioInputItem] 并填充名称、图标等
 */
internal object InputTypeMapper {

    // ---------- 输入模式 → PLM 类型映射 ----------
    private val modeToPlmMap: Map<String, String> by lazy {
        // Modes are matched exactly, so "hdmi" is not "HDMI". An unmatched mode becomes the empty
        // type "", which is not in plmIndexList and so can never appear in the result.
        mapOf(
            "wifi"          to "PLM_CLOUD_PLAY",
            "auxIn"         to "plm_aux-in",
            "line-in"       to "plm_line-in",
            "bluetooth"     to "plm_bluetooth",
            "external_usb"  to "plm_ext_usb",
            "optical"       to "plm_optical",
            "RCA"           to "plm_rca",
            "co-axial"      to "plm_coaxial",
            "FM"            to "plm_radio",
            "line-in2"      to "plm_line-in2",
            "XLR"           to "plm_xlr",
            "HDMI"          to "PLM_HDMI",
            "phono"         to "plm_phono",
            "udisk"         to "plm_index_usb",
            "optical2"      to "plm_optical2",
            "co-axial2"     to "plm_coaxial2",
            "ARC"           to "plm_arc"
        )
    }

    /** PLM 索引表：用于固定顺序排列输入源 */
    private val plmIndexList: Set<String> by lazy {
        // setOf keeps insertion order, so this order is the display order. A type missing from
        // this set never reaches the result, even when the device reports it.
        setOf(
            "PLM_CLOUD_PLAY",
            "plm_bluetooth",
            "plm_ext_usb",
            "plm_xlr",
            "plm_rca",
            "plm_radio",
            "plm_line-in2",
            "PLM_HDMI",
            "plm_coaxial",
            "plm_coaxial2",
            "plm_line-in",
            "plm_optical",
            "plm_optical2",
            "plm_phono",
            "plm_aux-in",
            "plm_index_usb",
            "plm_arc"
        )
    }

    /**
     * 将设备的输入列表映射为 [AudioInputItemList]。
     */
    @JvmStatic
    fun mapInputList(
        deviceItem: DeviceItem,
        inputList: AudioInputListFromCapbility,
        existedInputList: AudioInputSoundCardModeList?
    ): AudioInputItemList {
        // 1. 建立 mode → rawItem 的查找表
        val rawItemMap: Map<String, AudioInputSoundCardListItem> =
            existedInputList?.associateBy { it.mode } ?: emptyMap()

        // 2. mode → PLM 类型归一化，过滤设备不支持的项
        val candidateItems = inputList.audioInput
            .map { audioInput ->
                modeToPlmMap.getOrDefault(audioInput.mode, "") to audioInput.mode
            }
            .filter { (plmType, _) ->
                when (plmType) {
                    "plm_index_usb" -> UsbMediaHelper.hasUsb(deviceItem)
                    else -> AppUtils2.isPlmAvailable(plmType)
                }
            }

        // 3. 构建 AudioInputItem 列表
        val items = candidateItems.map { (plmType, mode) ->
            createItem(deviceItem, plmType, mode, rawItemMap)
        }

        // 4. 按 PLM 索引顺序重新排列
        val itemsByPlm = items.associateBy { it.getPlmType() }
        // Items come out in plmIndexList order, not the device's order. A device that reports
        // "optical" and then "wifi" yields PLM_CLOUD_PLAY first and plm_optical after, if both
        // pass the filter. If two items share a PLM type, associateBy keeps only the last one.
        return AudioInputItemList().apply {
            plmIndexList.forEach { plmType ->
                itemsByPlm[plmType]?.let { add(it) }
            }
        }
    }

    /**
     * 从已知的 mode 值构建单个 [AudioInputItem]。
     */
    private fun createItem(
        deviceItem: DeviceItem?,
        plmType: String,
        mode: String,
        rawItemMap: Map<String, AudioInputSoundCardListItem>?
    ): AudioInputItem {
        // No name is passed, so PlmDisplayNameResolver supplies the display name, and the mode
        // fills both halves of the source pair.
        val item = AudioInputItemFactory.createItem(deviceItem, plmType, sourceName = mode)
        // The raw entry is matched by the original mode, not by the PLM type. If the sound card
        // list held the same mode twice, associateBy above kept the last entry.
        if (rawItemMap != null && rawItemMap.containsKey(mode)) {
            item.setRawInputItem(rawItemMap[mode])
        }
        return item
    }

    /** 获取 PLM 索引表中的全部类型 */
    @JvmStatic
    fun getPlmTypes(): Set<String> = plmIndexList

    /**
     * 根据输入源模式（mode）获取对应的 PLM 类型。
     */
    @JvmStatic
    fun getPlmTypeForMode(mode: String): String = modeToPlmMap.getOrDefault(mode, "")
}
