/*
 * Handles Veltabex access for a playback device: it reads the Veltabex stream service version that
 * the device reports to decide which features and URL forms to use, and it sends play lists and
 * login requests to that device. Most checks pick the target as selectedDevice when
 * AppContext.firmwareRelease is set and as currentDevice otherwise, but the 1.5, 1.6 and 1.7
 * checks and the search URL rewrite always use currentDevice. Login and user-info requests go
 * through the device's service provider. Their callbacks parse the "Result" entry into
 * VeltabexUserInfo and store the decrypted record with AuthUrlBuilder. init registers the login
 * handler with AuthLauncher.
 */
package app.pririlor

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.playback.StreamServiceManager
import app.veltabex.AuthUrlBuilder
import app.veltabex.VeltabexApi
import app.veltabex.VeltabexLoginUriHandler
import app.veltabex.VeltabexPlayerConfig
import login.LoginListener
import com.g00fy2.versioncompare.Version
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.AuthLauncher
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayHeader
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.veltabex.VeltabexUserInfo
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.view.pagesmsccontent.FragMenuContentCT
import v4.AppContext
import logging.Logger2
import lp.callback.StringCallback
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import callback.ResultCallback

object VeltabexHelper {

    /**
     * Null until init runs, which replaces it with a new handler and registers that same instance
     * with AuthLauncher.
     */
    private var loginSession: VeltabexLoginUriHandler? = null

    // Devices whose Veltabex service is older than 1.2 only accept plain http URLs.
    fun adjustUrlScheme(device: DeviceItem?, url: String?): String? {
        // With no device or no reported Veltabex version, the URL is returned unchanged.
        val streamServiceVersion = device?.servicesCapability?.getStreamServiceVersion("Veltabex")
        return if (streamServiceVersion != null && !Version(
                streamServiceVersion
            ).isAtLeast("1.2")
        ) {
            url?.replace("https", "http", ignoreCase = false)
        } else {
            url
        }
    }

    /**
     * Wraps one item in a search-type play list; a null item yields null rather than an empty
     * list.
     */
    fun buildSearchList(item: LPPlayItem?): LPPlayMusicList? {
        if (item == null) {
            return null
        }
        val playList = LPPlayMusicList()
        playList.account = VeltabexApi.getAccount()
        val header = LPPlayHeader()
        header.headTitle = "Veltabex Search"
        header.mediaSource = "Veltabex"
        header.headType = 5
        // Quality comes from the header's requestQuality and falls back to the configured level as
        // a decimal string, for example level 3 gives "3".
        header.quality = header.requestQuality
        if (TextUtils.isEmpty(header.quality)) {
            header.quality = VeltabexPlayerConfig.getInstance().getQualityLevel().toString()
        }
        header.isSearchType = true
        playList.header = header
        playList.list = listOf(item)
        // Only a VeltabexPlayItem supplies a start position and search URL. Other items leave the
        // list index and header searchUrl at their defaults.
        if (item is VeltabexPlayItem) {
            playList.setIndex(item.getRealPos())
            playList.header.searchUrl = item.getSearchUrl()
        }
        return playList
    }

    // Maps the selected quality level to the Veltabex format id; empty when the device does not support it.
    fun getRequestQuality(): String {
        var requestQuality = ""
        // Example: level 4 on a device reporting "1.4" gives "27". A level outside 1 to 4, or a
        // device below 1.4, leaves the result as "".
        if (isVersion14Supported(if (AppContext.firmwareRelease) WAApplication.instance.selectedDevice else WAApplication.instance.currentDevice)) {
            when (VeltabexPlayerConfig.getInstance().getQualityLevel()) {
                1 -> requestQuality = "5"
                2 -> requestQuality = "6"
                3 -> requestQuality = "7"
                4 -> requestQuality = "27"
            }
        }
        return requestQuality
    }

    /**
     * The answer arrives asynchronously through UserInfoCallback. Without a provider, the callback
     * fails at once with "null service provider".
     */
    fun getUserInfo(device: DeviceItem?, callback: StringCallback?) {
        val serviceProvider = WAApplication.instance.getOrCreateServiceProvider(device)
        if (serviceProvider != null) {
            serviceProvider.getUserInfo("Veltabex", UserInfoCallback(device, callback))
            return
        }
        callback?.onFailure(Exception("null service provider"))
    }

    /**
     * Each call creates a fresh handler, so any handler registered earlier is replaced in
     * AuthLauncher.
     */
    fun init() {
        loginSession = VeltabexLoginUriHandler()
        AuthLauncher.setLoginHandler(loginSession)
    }

    /**
     * A null device falls back to the selected or current device. The result is true only for a
     * reported version of at least 1.4, for example "1.3" gives false and "1.4.2" gives true.
     */
    fun isVersion14Supported(device: DeviceItem?): Boolean {
        val streamServiceVersion = (device ?: if (AppContext.firmwareRelease) WAApplication.instance.selectedDevice else WAApplication.instance.currentDevice)
            ?.servicesCapability?.getStreamServiceVersion("Veltabex")
        return streamServiceVersion != null && Version(
            streamServiceVersion
        ).isAtLeast("1.4")
    }

    /**
     * Same check as isVersion14Supported with the default device choice.
     */
    fun isDefaultVersion14Supported(): Boolean {
        return isVersion14Supported(null)
    }

    /**
     * Ignores firmwareRelease and always inspects currentDevice, unlike the 1.4, 1.8 and 1.9
     * checks.
     */
    fun isVersion15Supported(): Boolean {
        val streamServiceVersion =
            WAApplication.instance.currentDevice?.servicesCapability?.getStreamServiceVersion("Veltabex")
        return streamServiceVersion != null && Version(
            streamServiceVersion
        ).isAtLeast("1.5")
    }

    fun isVersion16Supported(): Boolean {
        val streamServiceVersion =
            WAApplication.instance.currentDevice?.servicesCapability?.getStreamServiceVersion("Veltabex")
        // Needs both Veltabex 1.6 and stream service 1.2; either alone returns false.
        return streamServiceVersion != null && Version(
            streamServiceVersion
        ).isAtLeast("1.6") && StreamServiceManager.isServiceVersionAtLeast(
            "1.2"
        )
    }

    /**
     * Also reads currentDevice only, whatever the firmwareRelease setting.
     */
    fun isVersion17Supported(): Boolean {
        val streamServiceVersion =
            WAApplication.instance.currentDevice?.servicesCapability?.getStreamServiceVersion("Veltabex")
        return streamServiceVersion != null && Version(
            streamServiceVersion
        ).isAtLeast("1.7")
    }

    /**
     * loginDevice uses this result to choose the protocol string it sends with the login request.
     */
    fun isVersion18Supported(device: DeviceItem?): Boolean {
        val streamServiceVersion =
            (device ?: if (AppContext.firmwareRelease) WAApplication.instance.selectedDevice else WAApplication.instance.currentDevice)?.servicesCapability?.getStreamServiceVersion(
                "Veltabex"
            )
        return streamServiceVersion != null && Version(
            streamServiceVersion
        ).isAtLeast("1.8")
    }

    /**
     * Takes no device argument and always uses the firmwareRelease-based device choice.
     */
    fun isVersion19Supported(): Boolean {
        val streamServiceVersion =
            (if (AppContext.firmwareRelease) WAApplication.instance.selectedDevice else WAApplication.instance.currentDevice)
                ?.servicesCapability?.getStreamServiceVersion("Veltabex")
        return streamServiceVersion != null && Version(streamServiceVersion).isAtLeast("1.9")
    }

    /**
     * Device and provider must both be present. Otherwise the listener gets onError synchronously
     * and no request is sent.
     */
    fun loginDevice(token: String?, callback: LoginListener?) {
        val device =
            if (AppContext.firmwareRelease) WAApplication.instance.selectedDevice else WAApplication.instance.currentDevice
        val serviceProvider = device?.let {
            WAApplication.instance.getOrCreateServiceProvider(it)
        }
        if (device != null && serviceProvider != null) {
            // A device at 1.8 or later gets "2.0"; older devices get an empty string.
            val uniText = if (isVersion18Supported(device)) "2.0" else ""
            serviceProvider.deviceLogin(
                "Veltabex",
                uniText,
                ToastUtils2.buildLoginParams(device.devStatus?.uuid, token, AppContext.clientId),
                LoginCallback(device, callback)
            )
            return
        } else {
            callback?.onError(Exception("null service provider"))
            return
        }
    }

    /**
     * Queues the list's Veltabex source on the device and opens the playback panel. Nothing
     * happens when the list or its header is null.
     */
    fun playMusicList(activity: Activity, playList: LPPlayMusicList?) {
        if (playList == null) {
            return
        }
        val header = playList.header
        if (header != null) {
            val hitItem = SourceItemBase()
            hitItem.Source = "Veltabex"
            hitItem.Name = header.headTitle
            // Quality holds the raw configured level, while requestQuality holds the mapped format
            // id, which may be empty.
            hitItem.Quality = "" + VeltabexPlayerConfig.getInstance().getQualityLevel()
            hitItem.requestQuality = getRequestQuality()
            // The URL is checked against currentDevice even when firmwareRelease selects
            // selectedDevice elsewhere.
            hitItem.SearchUrl = adjustUrlScheme(WAApplication.instance.currentDevice, header.searchUrl)
            if (header is VeltabexPlayHeader) {
                hitItem.PlaySection = header.playSection
            }
            // Passes the list index plus one, so an index of 0 is sent as 1.
            PlaybackQueueHelper.playSourceFromIndex(hitItem, playList.index + 1)
            // The activity must be a FragmentActivity, because this cast throws for any other
            // Activity.
            FragMenuContentCT.setPanelExpanded(activity as FragmentActivity, true)
            FragMenuContentCT.showTuneInPlayControl(activity)
        }
    }

    /**
     * Reports success only when "Result" parses into user info with a non-empty access token.
     * Every other outcome goes through onFailure, so the listener sees onError.
     */
    private class LoginCallback(private val device: DeviceItem, private val callback: LoginListener?) : ResultCallback<Map<*, *>?> {

        override fun onFailure(t: Throwable?) {
            Logger2.log("LPMSVeltabex", "Veltabex deviceLogin  onFailure: " + t?.localizedMessage)
            callback?.onError(Exception(t?.localizedMessage))
        }

        @Suppress("UNCHECKED_CAST")
        override fun onSuccess(data: Map<*, *>?) {
            var userInfo: VeltabexUserInfo? = null
            // Only the "Result" key is read. A missing key, a null value or a null map all lead to
            // the "null result" failure.
            val result = if (data != null) {
                (data as Map<String, Any?>)["Result"]
            } else {
                null
            }
            if (result != null) {
                Logger2.log("LPMSVeltabex", "Veltabex deviceLogin: result received")
                userInfo = JsonUtils.fromJson(result.toString(), VeltabexUserInfo::class.java)
            }
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getAccessToken())) {
                // The device UUID is set before decrypt and save, so the stored record is tied to
                // the device that logged in.
                userInfo.setUUID(device.devStatus?.uuid)
                AuthUrlBuilder.saveUserInfo(userInfo.decrypt())
                callback?.onSuccess()
            } else {
                onFailure(Exception("null result"))
            }
        }
    }

    /**
     * Unlike LoginCallback, it saves user info even when the access token is empty and then
     * reports onProgress("") instead of a failure.
     */
    private class UserInfoCallback(private val device: DeviceItem?, private val callback: StringCallback?) : ResultCallback<Map<*, *>?> {

        override fun onFailure(t: Throwable?) {
            Logger2.log("LPMSVeltabex", "getVeltabexUserInfo  onFailure: " + t?.localizedMessage)
            callback?.onFailure(Exception(t?.localizedMessage))
        }

        @Suppress("UNCHECKED_CAST")
        override fun onSuccess(data: Map<*, *>?) {
            var userInfo: VeltabexUserInfo? = null
            val result = if (data != null) {
                (data as Map<String, Any?>)["Result"]
            } else {
                null
            }
            if (result != null) {
                Logger2.log("LPMSVeltabex", "getUserInfo: result received")
                userInfo = JsonUtils.fromJson(result.toString(), VeltabexUserInfo::class.java)
            }
            if (userInfo != null) {
                userInfo.setUUID(device?.devStatus?.uuid)
                AuthUrlBuilder.saveUserInfo(userInfo.decrypt())
                // A non-empty token is handed to onSuccess as the string result. An empty token
                // means the service answered without an active login.
                if (!TextUtils.isEmpty(userInfo.getAccessToken())) {
                    callback?.onSuccess(userInfo.getAccessToken())
                } else {
                    callback?.onProgress("")
                }
            } else {
                // Only a missing or unparsable "Result" is treated as failure here.
                onFailure(Exception("null result"))
            }
        }
    }
}
