/*
 * Builds AudioInputItem objects and whole AudioInputItemList values for the audio input source
 * page, either from menu entries or, through InputTypeMapper, from the inputs a device reports.
 * Each item gets its display name from PlmDisplayNameResolver, its source pair from
 * PlmSourceMapper and its icon from PlmIconMapper, while its numeric id and check color come from
 * the fixed tables held here. InputTypeMapper calls back into createItem, so items from both paths
 * follow the same per-type rules.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.internal

import android.graphics.Color
import com.galsaza.model.DeviceItem
import com.galsaza.model.MenuSlidePLMItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility.AudioInputListFromCapbility
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioInputSoundCardModeList
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItem
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItemList
import utils.AppUtils2

/**
 * Holds no mutable state: its tables are built once, when the object is first used. Every lookup
 * uses the exact, case-sensitive PLM type string, so "PLM_HDMI" matches but "plm_hdmi" falls
 * through to -1.
 */
internal object AudioInputItemFactory {

    // ---------- PLM 类型 → 设备 ID 映射 ----------
    private val plmTypeIds: Map<String, Int> =
        mapOf(
            "plm_aux-in"      to 10001,
            "plm_line-in"     to 1,
            "plm_radio"       to 7,
            "plm_line-in2"    to 8,
            "plm_bluetooth"   to 2,
            "plm_udisk"       to 9999,
            "plm_tfcard"      to 9998,
            "plm_optical"     to 4,
            "plm_ext_usb"     to 3,
            "plm_rca"         to 5,
            "plm_coaxial"     to 6,
            "plm_xlr"         to 9,
            "PLM_HDMI"        to 10,
            "PLM_CD"          to 11,
            "plm_phono"       to 16,
            "plm_optical2"    to 18,
            "plm_coaxial2"    to 19,
            "plm_arc"         to 22,
            "DAB"             to 17,
        )

    // ---------- PLM 类型 → 勾选颜色 映射 ----------
    private val plmTypeColors: Map<String, Int> =
        mapOf(
            "plm_line-in"  to Color.parseColor("#72FF9B"),
            "plm_bluetooth" to Color.parseColor("#00FF00"),
            "PLM_HDMI"     to Color.parseColor("#FFC300"),
            "plm_optical"  to Color.parseColor("#FFC300"),
            "plm_optical2" to Color.parseColor("#FFC300"),
        )

    /** 设备类型名称列表 */
    private val deviceTypeNames: List<String> =
        listOf(
            "TV", "Record Player", "MP3 Player", "PC",
            "CD Player", "DVD Player", "Game Console"
        )

    // ---------- 工厂方法 ----------

    /**
     * 从已有输入列表（[MenuSlidePLMItem]）创建 [AudioInputItem]。
     */
    @JvmStatic
    fun createFromMenuItem(
        deviceItem: DeviceItem?,
        originItem: MenuSlidePLMItem
    ): AudioInputItem = createItem(
        deviceItem,
        originItem.type,
        originItem.title
    )

    /**
     * 从设备能力的输入列表创建完整的 [AudioInputItemList]。
     *
     * 委托给 [InputTypeMapper] 完成实际映射。
     */
    @JvmStatic
    fun createInputList(
        deviceItem: DeviceItem?,
        inputList: AudioInputListFromCapbility?,
        existedInputList: AudioInputSoundCardModeList?
    ): AudioInputItemList? {
        // The device and its capability list are both required. The existing sound card list may
        // be null, and then no raw entry is attached to any item.
        if (deviceItem == null || inputList == null) return null
        return InputTypeMapper.mapInputList(deviceItem, inputList, existedInputList)
    }

    /**
     * 从 [MenuSlidePLMItem] 列表创建 [AudioInputItemList]。
     */
    @JvmStatic
    fun createInputListFromMenu(
        deviceItem: DeviceItem?,
        originItems: List<MenuSlidePLMItem>
    ): AudioInputItemList? {
        // Returns null, not an empty list, when there is no device or when AppUtils2.isEmpty
        // reports the menu list empty.
        if (deviceItem == null || AppUtils2.isEmpty(originItems)) return null
        return AudioInputItemList().apply {
            // Adds one item per menu entry, in menu order. The entry title becomes the name, and
            // because no source name is passed, the source pair comes from PlmSourceMapper.
            originItems.forEach { add(createFromMenuItem(deviceItem, it)) }
        }
    }

    /** 获取设备类型名称列表 */
    @JvmStatic
    fun getDeviceTypeNames(): List<String> = deviceTypeNames

    /**
     * 根据 PLM 类型获取对应的设备 ID（整型）。
     */
    @JvmStatic
    fun getTypeId(itemType: String): Int =
        plmTypeIds.getOrDefault(itemType, -1)

    /**
     * 根据 DLNA 播放介质类型获取对应的设备 ID。
     */
    @JvmStatic
    fun getDlnaTypeId(deviceItem: DeviceItem?): Int {
        // If the device, its devInfoExt or its DLNA play medium is null, the lookup is skipped and
        // the result is -1, the same value used for unknown types elsewhere here.
        deviceItem?.devInfoExt?.getDlnaPlayMedium()?.let {
            return getTypeIdFromDlna(it)
        }
        return -1
    }

    /**
     * 根据 DLNA 播放介质类型字符串获取设备 ID。
     */
    @JvmStatic
    fun getTypeIdFromDlna(playMedia: String?): Int =
        PlmSourceMapper.getSourceId(playMedia)

    /**
     * 判断某类型是否需要显示信息图标。
     */
    @JvmStatic
    fun isShowInfoType(plmType: String): Boolean =
        plmType == "plm_line-in" || plmType == "plm_optical"

    /**
     * 根据设备和输入模式获取显示名称。
     */
    @JvmStatic
    fun getDisplayNameForMode(deviceItem: DeviceItem?, mode: String): String =
        PlmDisplayNameResolver.getDisplayName(
            deviceItem, InputTypeMapper.getPlmTypeForMode(mode)
        )

    /**
     * 根据 PLM 类型和设备状态构建 [AudioInputItem]。
     */
    fun createItem(
        deviceItem: DeviceItem?,
        plmType: String,
        name: String? = "",
        sourceName: String? = ""
    ): AudioInputItem {
        // A name from the caller is used as given. Only when AppUtils2.isEmpty reports it empty,
        // which includes the default "", is the name resolved from the device and PLM type.
        val displayName = if (AppUtils2.isEmpty(name)) {
            PlmDisplayNameResolver.getDisplayName(deviceItem, plmType)
        } else {
            name
        }
        // When a source name is given, both halves of the pair are that string; for example, mode
        // "optical" passed by InputTypeMapper gives ("optical", "optical"). Without one,
        // PlmSourceMapper builds the pair from the device and type.
        val sourcePair = if (AppUtils2.isEmpty(sourceName)) {
            PlmSourceMapper.getPair(deviceItem, plmType)
        } else {
            Pair(sourceName, sourceName)
        }
        // The id and check color fall back to -1 for types missing from their tables. For example,
        // "plm_index_usb" and "PLM_CLOUD_PLAY" get id -1, and only five types get a color other
        // than -1.
        return AudioInputItem(
            plmType,
            displayName,
            PlmIconMapper.getIconRes(deviceItem, plmType),
            getTypeId(plmType),
            sourcePair.first,
            sourcePair.second
        ).setShowInfo(isShowInfoType(plmType))
         .setCheckColor(getCheckColor(plmType))
    }

    /** 获取指定 PLM 类型的选中勾选颜色 */
    fun getCheckColor(plmType: String): Int =
        plmTypeColors.getOrDefault(plmType, -1)
}
