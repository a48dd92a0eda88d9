/*
 * Manages Deezer accounts on a playback device: it logs in through the device's DLNA service
 * provider, fetches the logged-in user, logs out after the user confirms, and passes Deezer play
 * lists to playback or to alarm selection. Login and user-info requests name the service
 * "Deezer2". Their callbacks parse the reply's "Result" entry as JSON into a DeezerUserInfo, add
 * device details and save the session. A successful logout calls promptLogin, which uses the
 * shared loginInProgress flag and a reset one second later to open the login page at most once per
 * window.
 */
package deezer

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.playback.StreamServiceManager
import login.LoginListener
import app.dialog.ConfirmCallback
import com.g00fy2.versioncompare.Version
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmsdeezer.DeezerSession
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerUserInfo
import com.zentalia.lpmsdeezerui.page.FragDeezerLogin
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
import callback.ResultCallback
import lp.callback.StringCallback
import callback.CompletionCallback
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import p9.ThreadUtils2
import logging.Logger2
import v4.AppContext

object DeezerHelper {
    /**
     * Shared by promptLogin and resetLoginFlag. It stays true from the first promptLogin call
     * until the delayed reset runs.
     */
    private var loginInProgress = false

    @JvmStatic
    private fun supportsDeezer(deviceItem: DeviceItem?): Boolean {
        val streamServiceVersions = deviceItem?.servicesCapability
        val streamServiceVersion = streamServiceVersions?.getStreamServiceVersion("Deezer2")
        return streamServiceVersion != null
                && Version(streamServiceVersion).isAtLeast("1.1")
                && StreamServiceManager.isServiceVersionAtLeast("1.2")
    }

    @JvmStatic
    private fun resetLoginFlag() {
        loginInProgress = false
    }

    @JvmStatic
    private fun openLoginPage(fragment: Fragment?) {
        FragmentNavigator.clearAndReplaceFragment(fragment, FragDeezerLogin(), true)
    }

    @JvmStatic
    fun login(account: LPAccount, callback: LoginListener?) {
        val item = if (AppContext.useSelectedDevice) {
            WAApplication.instance.selectedDevice
        } else {
            WAApplication.instance.currentDevice
        }
        val dlnaHelper = DlnaServiceProviderPool.getInstance().getDlnaHelper(item?.uuid)
        val uuid = item?.devStatus?.uuid
        dlnaHelper?.loginService(
            "Deezer2",
            account.userName,
            ToastUtils2.buildCredential(uuid, account.userPassword, AppContext.context),
            "",
            LoginCallback(item, callback)
        )
    }

    @JvmStatic
    fun fetchUserInfo(deviceItem: DeviceItem?, callback: StringCallback?) {
        LPMSDeezerManager.isSearchType = supportsDeezer(deviceItem)
        val dlnaHelper = WAApplication.instance.getOrCreateServiceProvider(deviceItem)
        if (dlnaHelper != null) {
            dlnaHelper.getUserInfo("Deezer2", UserInfoCallback(deviceItem, callback))
        } else {
            callback?.onFailure(Exception("null service provider"))
        }
    }

    @JvmStatic
    fun showLogoutDialog(fragment: Fragment?) {
        val message = AppContext.getString(R.string.deezer_Would_you_like_to_log_out_)
        val cancel = AppContext.getString(R.string.deezer_Cancel)
        val logout = AppContext.getString(R.string.deezer_Log_Out)
        ThreadUtils2.showConfirmDialog(
            fragment?.activity,
            null,
            message,
            cancel,
            logout,
            LogoutConfirmListener(fragment)
        )
    }

    @JvmStatic
    fun promptLogin(fragment: Fragment?) {
        // Repeated requests within one second open the login page only once
        synchronized(this) {
            if (!loginInProgress) {
                loginInProgress = true
                ThreadUtils2.postDelayed({ resetLoginFlag() }, 1000L)
                // The fragment change is posted to the main thread whatever thread promptLogin is
                // called from.
                ThreadUtils2.runOnMain { openLoginPage(fragment) }
            }
        }
    }

    @JvmStatic
    fun playDeezerList(activity: Activity?, newInfo: LPPlayMusicList?) {
        if (newInfo != null) {
            val header = newInfo.header
            if (header is DeezerPlayHeader) {
                PlaybackQueueHelper.playDeezerHeader(
                    header,
                    newInfo.account?.userId,
                    newInfo.index
                )
                FragMenuContentCT.setPanelExpanded(activity as FragmentActivity?, true)
            }
        }
    }

    @JvmStatic
    fun addToAlarm(fragment: Fragment?, newInfo: LPPlayMusicList?) {
        if (newInfo != null) {
            val header = newInfo.header
            if (header is DeezerPlayHeader) {
                val item = SourceItemBase()
                item.Name = header.headTitle
                item.Source = "Deezer2"
                item.SearchUrl = header.searchUrl
                item.userID = newInfo.account?.userId
                item.requestQuality = header.quality
                item.LastPlayIndex = newInfo.index.toString()
                // The source is paired with a single empty AlbumInfo.
                val source = AlarmSourceInfo(item, listOf(AlbumInfo()))
                val context = AlarmContextItem("Deezer2", source)
                context.name = item.Name
                val activity = fragment?.activity
                if (activity is AlarmMusicSelectActivity) {
                    activity.onContextSelected(context)
                }
            }
        }
    }

    internal class LoginCallback(
        private val deviceItem: DeviceItem?,
        private val callback: LoginListener?
    ) : ResultCallback<Map<String, Any?>?> {
        override fun onFailure(throwable: Throwable?) {
            Logger2.log("LPMSDeezerUI", "deviceLogin  onFailure: " + throwable?.localizedMessage)
            // The toast appears only when StreamServiceManager finds a sub error code. The
            // listener receives onError in every case, with the throwable wrapped.
            if (StreamServiceManager.hasSubErrorCode(throwable) == true) {
                ToastUtils2.showToast(AppContext.context, AppContext.getString(R.string.deezer_Login_failed))
            }
            callback?.onError(Exception(throwable))
        }

        override fun onSuccess(statusMap: Map<String, Any?>?) {
            if (statusMap != null) {
                // Success needs a non-null map, a "Result" entry and JSON that parses into
                // DeezerUserInfo. If any step fails, control falls through to the onFailure call
                // at the end.
                val resultMap = statusMap["Result"]
                if (resultMap != null) {
                    Logger2.log("LPMSDeezerUI", "deviceLogin: result = $resultMap")
                    val userInfo = JsonUtils.fromJson(resultMap.toString(), DeezerUserInfo::class.java)
                    if (userInfo != null) {
                        // Brand and hardware take the "Deezer2" service-capability values first
                        // and fall back to the device status project and hardware.
                        userInfo.project = deviceItem?.servicesCapability
                            ?.getBrand("Deezer2") ?: deviceItem?.devStatus?.project
                        userInfo.hardware = deviceItem?.servicesCapability
                            ?.getHw("Deezer2") ?: deviceItem?.devStatus?.hardware
                        userInfo.firmware = deviceItem?.devStatus?.firmware
                        userInfo.deviceName = deviceItem?.devStatus?.DeviceName
                        userInfo.uuid = deviceItem?.devStatus?.uuid
                        // The session is saved from userInfo.decrypt(), not from the parsed object
                        // itself.
                        DeezerSession.saveSession(userInfo.decrypt())
                        callback?.onSuccess()
                        return
                    }
                }
            }
            onFailure(Exception("deviceLogin error null result..."))
        }
    }

    internal class UserInfoCallback(
        private val deviceItem: DeviceItem?,
        private val callback: StringCallback?
    ) : ResultCallback<Map<String, Any?>?> {
        override fun onFailure(throwable: Throwable?) {
            Logger2.log("LPMSDeezerUI", "getUserInfo  onFailure: " + throwable?.localizedMessage)
            // Only the message text goes on to the callback; the original throwable and its type
            // are lost.
            callback?.onFailure(Exception(throwable?.localizedMessage))
        }

        override fun onSuccess(statusMap: Map<String, Any?>?) {
            if (statusMap != null) {
                val resultMap = statusMap["Result"]
                if (resultMap != null) {
                    Logger2.log("LPMSDeezerUI", "getUserInfo: result = $resultMap")
                    val userInfo = JsonUtils.fromJson(resultMap.toString(), DeezerUserInfo::class.java)
                    if (userInfo != null) {
                        userInfo.project = deviceItem?.servicesCapability
                            ?.getBrand("Deezer2") ?: deviceItem?.devStatus?.project
                        userInfo.hardware = deviceItem?.servicesCapability
                            ?.getHw("Deezer2") ?: deviceItem?.devStatus?.hardware
                        userInfo.firmware = deviceItem?.devStatus?.firmware
                        userInfo.deviceName = deviceItem?.devStatus?.DeviceName
                        userInfo.uuid = deviceItem?.devStatus?.uuid
                        // The session is saved before the login check, so a logged-out reply is
                        // first saved and then cleared for that uuid.
                        DeezerSession.saveSession(userInfo.decrypt())
                        // The device reports no logged-in Deezer user
                        if ("not login".equals(userInfo.msg, ignoreCase = false) || userInfo.userId.isNullOrEmpty()) {
                            DeezerSession.clearSession(deviceItem?.devStatus?.uuid)
                            callback?.onProgress("")
                        } else {
                            callback?.onSuccess("")
                        }
                        return
                    }
                }
            }
            onFailure(Exception("null result"))
        }
    }

    private class LogoutConfirmListener(private val fragment: Fragment?) : ConfirmCallback {
        /**
         * Picks the device in the same way as login and shows the loading view when the fragment
         * supports it. It then requests a "Deezer2" logout, whose result goes to LogoutCallback.
         */
        override fun onConfirm() {
            val deviceItem = if (AppContext.useSelectedDevice) {
                WAApplication.instance.selectedDevice
            } else {
                WAApplication.instance.currentDevice
            }
            if (fragment is LoadingBaseFragment) {
                fragment.showLoadingView()
            }
            StreamServiceManager.logout(deviceItem, "Deezer2", LogoutCallback(fragment))
        }

        override fun onCancel() {
            /* no-op */
        }

        private class LogoutCallback(private val fragment: Fragment?) : CompletionCallback {
            /**
             * After logout the loading view is removed and promptLogin opens the login page,
             * subject to its one-second window.
             */
            override fun onSuccess() {
                if (fragment is LoadingBaseFragment) {
                    fragment.dismissLoadingView()
                }
                promptLogin(fragment)
            }

            /**
             * On failure the user sees a toast, the loading view is removed and the current page
             * stays in place.
             */
            override fun onError(exception: Exception?) {
                ToastUtils2.showToast(AppContext.context, AppContext.getString(R.string.deezer_Log_out_failed))
                if (fragment is LoadingBaseFragment) {
                    fragment.dismissLoadingView()
                }
            }
        }
    }
}
