/*
 * Gathers app and device facts: a version string built once from the app version name, a
 * three-line debug header, the GPS state, a uuid prefix check and a date reformatting helper. The
 * version values are lazy, so each is computed on first use and then kept.
 */
package com.galsaza.utils

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.zentalia.wiimu.common.utils.TimeUtils
import com.galsaza.app.WAApplication
import app.resources3.ResourceUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Util {

    private val pm: PackageManager by lazy {
        WAApplication.instance.applicationContext.packageManager
    }

    private val fullVersion: String by lazy {
        val versionName = AppUtils.getAppVersionName()
        val debugVersion = "e072fa"
        // With a non-empty debugVersion, version stays null and becomes versionName, a dot and
        // debugVersion. Only an empty debugVersion yields versionName alone.
        var version: String? = if (debugVersion.isEmpty()) versionName else null
        version = version ?: "$versionName.$debugVersion"
        version
    }

    private val versionCode: String by lazy {
        formatDate("${AppUtils.getAppVersionCode()}", "yyyyMMddHH", "yyyy.MM.dd")
    }

    /**
     * 调试功能的日志参数
     */
    @JvmStatic
    fun getDebugInfo(): List<String> {
        val pkName = WAApplication.instance.getPackageSimpleName()
        val phoneModel = "${Build.BRAND} ${Build.MODEL}"
        val code = ResourceUtils.getString("app_code_version")
        val local = WAApplication.instance.resources.configuration.locale
            ?: Locale.getDefault()
        val lan = "current Language：${local.language}, current Country：${local.country}"
        val time = "<<<<<<<TIME_BASE>>>>>>>> SNTP=========== %s ===========".format(
            TimeUtils.formatTime(Date())
        )
        // The lines come in order: the time marker, the package and version line, then the
        // language line.
        return listOf(
            time,
            "PackageId:$pkName Version:${getVersion()}($code) PhoneModel:$phoneModel System Version:${Build.VERSION.RELEASE}",
            lan
        )
    }

    @JvmStatic
    fun isGpsEnabled(context: Context): Boolean {
        val lm = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //返回开启
        val providers: List<String> = lm.allProviders ?: return true
        // A missing provider list counts as enabled, as does a device without a GPS provider;
        // otherwise the GPS provider's own state decides.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        return true
    }

    /**
     * 设备有效判断的规则
     */
    @JvmStatic
    fun hasKnownUuidPrefix(uuid: String) =
        uuid.startsWith("FF31F004") ||
                uuid.startsWith("FF310018") ||
                uuid.startsWith("FF310003") ||
                uuid.startsWith("FF310011") ||
                uuid.startsWith("FF310012") ||
                uuid.startsWith("FF31F005") ||
                uuid.startsWith("FF31A") ||
                uuid.startsWith("FF28A")

    /**
     * Parses strDate with srcFormat and prints it with dstFormat. Any failure returns strDate
     * unchanged, so versionCode keeps the raw code when it does not match yyyyMMddHH.
     */
    fun formatDate(strDate: String, srcFormat: String, dstFormat: String): String {
        return try {
            val datetime = SimpleDateFormat(srcFormat, Locale.ENGLISH).parse(strDate)
            SimpleDateFormat(dstFormat, Locale.ENGLISH).format(datetime)
        } catch (exception: Exception) {
            strDate
        }
    }

    fun getVersion(): String {
        return "$fullVersion"
    }
}
