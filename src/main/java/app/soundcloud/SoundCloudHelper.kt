/*
 * Connects the SoundCloud screens to a speaker device. Login sends an auth code to the device over
 * its DLNA service, and the login check asks the device for its stored user info, then opens the
 * index page or the login page depending on whether a user id came back. The device used is
 * selectedDevice when AppContext.firmwareRelease is set, otherwise currentDevice. checkLogin
 * drives fetchUserInfo, and a successful logout calls checkLogin again so the page follows the
 * device's new state. The playlist helpers turn a chosen LPPlayMusicList into a SourceItemBase and
 * either play it or hand it to the alarm picker.
 */
package app.soundcloud

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import callback.CompletionCallback
import login.LoginListener
import app.dialog.ConfirmCallback
import callback.ResultCallback
import app.playback.StreamServiceManager
import p9.ThreadUtils2
import com.g00fy2.versioncompare.Version
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.lpmdpkit.bean.LPDeviceLoginData
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.LogUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager
import com.zentalia.lpmssoundcloud.auth.SoundCloudTokenManager
import com.zentalia.lpmssoundcloud.bean.SoundCloudHeader
import com.zentalia.lpmssoundcloud.bean.SoundCloudUserInfo
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudIndex
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudLogin
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.AlarmSourceInfo
import com.galsaza.model.AlbumInfo
import com.galsaza.model.DeviceItem
import com.galsaza.model.alarm.AlarmContextItem
import com.galsaza.service.DlnaServiceProviderPool
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.view.alarm.AlarmMusicSelectActivity
import com.galsaza.view.pagesmsccontent.FragMenuContentCT
import lp.callback.StringCallback
import logging.Logger2
import v4.AppContext
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase

/**
 * A singleton; its only mutable state is the requestPending throttle flag.
 */
object SoundCloudHelper {

    /**
     * Runs from the task that checkLogin posts one second later, which lets the next check
     * through; it does not take the object's lock.
     */
    private fun resetRequestPending() {
        this.requestPending = false
    }

    /**
     * Reports onSuccess only when the device returns a "Result" that parses into
     * SoundCloudUserInfo with a non-empty userId. A missing device, device status, uuid or DLNA
     * helper skips the request and ends in onError("null service provider").
     */
    fun loginWithAuthCode(authCode: String?, callback: LoginListener?) {

        val item =
            if (AppContext.firmwareRelease) WAApplication.instance.selectedDevice else WAApplication.instance.currentDevice
        if (item != null) {
            val authCodeDevice = item!!.devStatus
            if (authCodeDevice != null) {
                val uuid = authCodeDevice.uuid
                if (uuid != null) {
                    val dLNAService =
                        DlnaServiceProviderPool.getInstance().getDlnaHelper(item!!.uuid)
                    if (dLNAService != null) {
                        // codeVerifier is added only in test mode. That flag is set by
                        // fetchUserInfo, so its value here comes from the last user info request.
                        val lPDeviceLoginData = LPDeviceLoginData()
                        lPDeviceLoginData.source = "SoundCloud"
                        lPDeviceLoginData.authCode = authCode
                        if (LPMSSoundCloudManager.isTestEnabled()) lPDeviceLoginData.codeVerifier =
                            SoundCloudTokenManager.getCodeVerifier()
                        // The login data is processed with the device uuid and app context before
                        // it is sent, so the request is tied to that device.
                        lPDeviceLoginData.decrypt(uuid, AppContext.context)
                        dLNAService.deviceLogin(lPDeviceLoginData, object : ResultCallback<Map<String, Any>?> {
                            override fun onFailure(throwable: Throwable?) {
                                throwable?.printStackTrace()
                                val sb = StringBuilder()
                                sb.append("UPNP Login error : ")
                                sb.append(throwable?.message)
                                LogUtils.debug(
                                    "LPMSSoundCloudUI",
                                    sb.toString()
                                )

                                // The caller gets the same text that was just logged, wrapped in a
                                // new Exception.
                                callback?.onError(Exception("UPNP Login error : ${throwable?.message}"))
                            }

                            override fun onSuccess(result: Map<String, Any>?) {
                                if ((result != null)) {
                                    val tempResult =
                                        result["Result"]
                                    if ((tempResult != null)) {
                                        LogUtils.debug(
                                            "LPMSSoundCloudUI",
                                            "deviceLogin : $tempResult"
                                        )
                                        val soundCloudUserInfo =
                                            JsonUtils.fromJson(
                                                tempResult.toString(),
                                                SoundCloudUserInfo::class.java
                                            )
                                        if (soundCloudUserInfo != null && !TextUtils.isEmpty(
                                                soundCloudUserInfo!!.userId
                                            )
                                        ) {
                                            // The saved user info is tagged with the uuid of the
                                            // device that performed the login.
                                            soundCloudUserInfo!!.setUUID(uuid)
                                            SoundCloudTokenManager.saveUserInfo(
                                                soundCloudUserInfo!!.decrypt()
                                            )
                                            callback?.onSuccess()
                                            return
                                        }
                                    }
                                }

                                // A null map, a missing "Result", JSON that does not parse, or an
                                // empty userId all end here, so the caller sees one onError path.
                                onFailure(Exception("UPNP Login null result..."))
                            }
                        })
                        // The return stops the "null service provider" error from firing once a
                        // request is under way; the outcome arrives later through the callback.
                        return
                    }
                }
            }
        }

        callback?.onError(Exception("null service provider"))
    }


    /**
     * Nothing happens until the user confirms in the dialog. The loading view is shown and hidden
     * only when the fragment is a LoadingBaseFragment.
     */
    fun logout(fragment: Fragment) {
        val title = AppContext.getString(R.string.Sound_Cloud_Logout)
        val notice =
            AppContext.getString(R.string.Sound_Cloud_Would_you_like_to_log_out_)
        val cancel =
            AppContext.getString(R.string.Sound_Cloud_Cancel)
        val confirm =
            AppContext.getString(R.string.Sound_Cloud_Logout)

        ThreadUtils2.showConfirmDialog(
            fragment.activity,
            title,
            notice,
            cancel,
            confirm,
            object : ConfirmCallback {
                override fun onConfirm() {
                    val currentDevice =
                        if (AppContext.firmwareRelease) WAApplication.instance.selectedDevice else WAApplication.instance.currentDevice
                    (fragment as? LoadingBaseFragment)?.showLoadingView()

                    StreamServiceManager.logout(currentDevice, "SoundCloud", object :
                        CompletionCallback {
                        override fun onError(exception: Exception?) {
                            // The toast text is fixed and carries no detail from the exception.
                            ToastUtils2.show(AppContext.context, "Logout error")
                            (fragment as? LoadingBaseFragment)?.dismissLoadingView()
                        }

                        override fun onSuccess() {
                            (fragment as? LoadingBaseFragment)?.dismissLoadingView()
                            // Re-running the check lets the device's answer choose the page. It is
                            // skipped if another checkLogin ran less than a second earlier.
                            checkLogin(fragment)
                        }
                    })

                }

                // Cancel only closes the dialog.
                override fun onCancel() {

                }
            })
    }


    /**
     * Get user info
     *
     * @param item       DeviceItem to operate
     * @param autoLogin  not sent: the device request takes only the service name
     * @param soundCloudCallback String callback: onSuccess when logged in, onProgress when not logged in, onFailure on error
     */
    fun fetchUserInfo(
        item: DeviceItem?,
        autoLogin: Boolean,
        soundCloudCallback: StringCallback?
    ) {
        // These two global flags are set on every user info request. Sandbox mode needs service
        // version 1.2 or later, and test mode needs device SoundCloud version 1.1 or later.
        // loginWithAuthCode reads test mode later.
        LPMSSoundCloudManager.setSandboxEnabled(StreamServiceManager.isServiceVersionAtLeast("1.2"))
        LPMSSoundCloudManager.setTestEnabled(isSoundCloudVersionSupported(item))
        // Unlike loginWithAuthCode, this gets the provider from WAApplication and may create one,
        // rather than only reading the pool.
        val dLNAService =
            WAApplication.instance.getOrCreateServiceProvider(item)
        if (dLNAService != null) {

            dLNAService.getUserInfo(
                "SoundCloud",
                object : ResultCallback<Map<String, Any>?> {
                    override fun onFailure(throwable: Throwable?) {
                        val sb = StringBuilder()
                        sb.append("getUserInfo  onFailure: ")
                        sb.append(throwable?.localizedMessage)


                        Logger2.debug(
                            "LPMSSoundCloudUI",
                            sb.toString()
                        )

                        soundCloudCallback?.onFailure(Exception(throwable?.localizedMessage))
                    }

                    override fun onSuccess(result: Map<String, Any>?) {
                        if ((result != null)) {
                            val tempResult = result["Result"]
                            if ((tempResult != null)) {

                                Logger2.debug(
                                    "LPMSSoundCloudUI",
                                    "getUserInfo: result = $tempResult"
                                )

                                val soundCloudUserInfo =
                                    JsonUtils.fromJson(
                                        tempResult.toString(),
                                        SoundCloudUserInfo::class.java
                                    )
                                // User info is saved even when userId is empty. An empty userId
                                // means not logged in, which calls onProgress, and a non-empty one
                                // calls onSuccess; both pass an empty string.
                                if (soundCloudUserInfo != null) {
                                    // The uuid is null when item or its devStatus is null.
                                    soundCloudUserInfo!!.setUUID(item?.devStatus?.uuid)
                                    SoundCloudTokenManager.saveUserInfo(soundCloudUserInfo!!.decrypt())
                                    if (TextUtils.isEmpty(soundCloudUserInfo!!.userId)) {
                                        soundCloudCallback?.onProgress("")
                                    } else {
                                        soundCloudCallback?.onSuccess("")
                                    }
                                    return
                                }
                            }
                        }

                        // Every case with no parsed user info, including a null map or a missing
                        // "Result", comes here and calls onFailure.
                        onFailure(Exception("null result"))
                    }
                })
            return
        }

        soundCloudCallback?.onFailure(Exception("null service provider"))
    }


    /**
     * A null item falls back to the current device. For example, version "1.0" gives false and
     * "1.1" or "1.2" gives true; a missing device, capability or version string also gives false.
     */
    fun isSoundCloudVersionSupported(item: DeviceItem?): Boolean {
        val device = item ?: if (AppContext.firmwareRelease) {
            WAApplication.instance.selectedDevice
        } else {
            WAApplication.instance.currentDevice
        }
        return device?.getServicesCapability()?.getStreamServiceVersion("SoundCloud")
            ?.let { Version(it).isAtLeast("1.1") } ?: false
    }

    // Blocks repeated login checks for one second
    private var requestPending = false

    @Synchronized
    fun checkLogin(currentFragment: Fragment?) {
        if (requestPending) return
        requestPending = true
        // The reset is scheduled whatever the outcome, so the block lasts one second from the
        // call, not until the device replies.
        ThreadUtils2.postDelayed({ resetRequestPending() }, 1000L)

        (currentFragment as? LoadingBaseFragment)?.showLoadingView()

        val currentDevice = if (AppContext.firmwareRelease) {
            WAApplication.instance.selectedDevice
        } else {
            WAApplication.instance.currentDevice
        }
        // When there is no device, no request is made.
        if (currentDevice != null) {
            fetchUserInfo(currentDevice, false, object : StringCallback {
                override fun onSuccess(tag: String?) {
                    (currentFragment as? LoadingBaseFragment)?.showLoadingView()

                    // Navigation is posted to the UI thread because the reply comes through a
                    // callback, which may run on another thread.
                    ThreadUtils2.runOnUiThread {

                        FragmentNavigator.clearAndReplaceFragment(
                            currentFragment,
                            FragSoundCloudIndex(),
                            true
                        )
                    }
                }

                // onProgress here means the device answered but reported no user id, so the login
                // page replaces the current stack.
                override fun onProgress(tag: String?) {
                    (currentFragment as? LoadingBaseFragment)?.showLoadingView()

                    ThreadUtils2.runOnUiThread {
                        FragmentNavigator.clearAndReplaceFragment(
                            currentFragment,
                            FragSoundCloudLogin(),
                            true
                        )
                    }
                }

                // On failure the loading view is hidden and the current page stays.
                override fun onFailure(exception: Exception?) {
                    (currentFragment as? LoadingBaseFragment)?.dismissLoadingView()
                }
            })
        }
    }

    /**
     * Nothing happens unless both the list and its header are non-null. list.index is the start
     * position in the queue. The activity must be a FragmentActivity for the panel cast to
     * succeed.
     */
    fun playPlaylist(activity: Activity, list: LPPlayMusicList?) {
        list?.header?.let {
            val item = SourceItemBase()
            item.Name = it.headTitle
            item.Source = "SoundCloud"
            item.SearchUrl = it.searchUrl
            item.userID = list.account.userId
            PlaybackQueueHelper.playSourceItemAt(item, list.index)
            FragMenuContentCT.setPanelExpanded(activity as FragmentActivity, true)
        }
    }

    /**
     * Only headers of type SoundCloudHeader produce an alarm item. The play index is stored as
     * text, so index 3 becomes "3". A single empty AlbumInfo fills the album list.
     */
    fun setAlarmMusic(fragment: Fragment?, list: LPPlayMusicList?) {
        list?.let {
            var header = it?.header
            if (header is SoundCloudHeader) {
                val item = SourceItemBase()
                item.Name = header?.headTitle
                item.Source = "SoundCloud"
                item.SearchUrl = header?.searchUrl
                item.userID = it?.account?.userId
                item.LastPlayIndex = it.index.toString()
                val sourceInfo =
                    AlarmSourceInfo(item, listOf(AlbumInfo()))

                val alarmItem = AlarmContextItem("SoundCloud", sourceInfo)
                alarmItem.name = item.Name
                // The item is delivered only when the fragment's host is an
                // AlarmMusicSelectActivity; otherwise it is built and dropped.
                if (AlarmMusicSelectActivity::class.java.isInstance(fragment?.activity)) {
                    (fragment?.activity as AlarmMusicSelectActivity).onContextSelected(alarmItem)
                }
                return
            }
        }
    }
}
