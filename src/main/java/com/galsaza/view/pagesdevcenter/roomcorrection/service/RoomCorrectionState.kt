package com.galsaza.view.pagesdevcenter.roomcorrection.service

import android.content.Context
import android.content.SharedPreferences
import com.galsaza.utils.cloudRequest.model.CloudRCConfig
import com.galsaza.view.pagesdevcenter.roomcorrection.type.ChannelMode
import app.logging.LogHelper
import v4.AppContext
import java.util.Locale

/**
 * Process-wide singleton. Its fields live only in memory, so they are shared by every screen and
 * are lost when the process ends.
 */
object RoomCorrectionState {
    /**
     * Built once, on first access to this object, from LogHelper.rcDirectory. The trailing
     * slash lets a file name be appended directly.
     */
    val recordInfoDirectory = String.format(Locale.getDefault(), "%s/recordInfoDirectory/", LogHelper.rcDirectory)
    val outputDirectory = String.format(Locale.getDefault(), "%s/output/", LogHelper.rcDirectory)

    val configDirectory = String.format(Locale.getDefault(), "%s/config/", LogHelper.rcDirectory)

    val checkDirectory = String.format(Locale.getDefault(), "%s/check/", LogHelper.rcDirectory)

    /**
     * 刚导入文件的路径
     */
    var lastImportPath: String? = null
    /**
     *  当前用于房间校准选中文件的路径
     */
    var selectedFilePath: String? = null
    /**
     *  校准设定的名称
     */
    var calibrationName: String? = null
    /**
     *  云端校准配置信息
     */
    var cloudConfigResult: CloudRCConfig.Result? = null
    /**
     * 当前校准配置对应的 ID
     */
    var activeProfileId: String? = null
    /**
     *  校准 Channel Mode
     */
    var channelMode: ChannelMode = ChannelMode.STEREO

    /**
     * Uses the application context, so the returned preferences do not hold on to any screen.
     */
    fun getPreferences(spName: String): SharedPreferences {
        return AppContext.context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }
}
