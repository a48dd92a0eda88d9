/*
 * Drives the ElmeTec account on a device: login, fetching stream and user info, logout, and
 * turning a music list into a playback or alarm source. Device calls get their replies through
 * nested handler classes. Each handler reads the "Result" entry as ElmeTecUserInfo, stamps it with
 * the device status uuid, decrypts it and hands it to AudioSettings.loginWithUserInfo before
 * telling the caller. Logout runs from a confirm dialog through StreamServiceManager.logout, and
 * on success reopens the login page through scheduleLogin. scheduleLogin holds the shared
 * loginInProgress flag, which drops repeat requests for about a second.
 */
package app.elmetec

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.callbacks.ListLoadCallback
import com.g00fy2.versioncompare.Version
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmscalmradio.AudioSettings
import com.zentalia.lpmscalmradio.LPMSElmeTecManager
import com.zentalia.lpmscalmradio.bean.ElmeTecHeader
import com.zentalia.lpmscalmradio.bean.ElmeTecUserInfo
import com.zentalia.lpmscalmradioui.page.FragElmeTecLogin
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
import login.LoginListener
import app.dialog.ConfirmCallback
import logging.Logger2
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import app.playback.StreamServiceManager
import lp.callback.StringCallback
import callback.ResultCallback
import callback.CompletionCallback
import p9.ThreadUtils2
import v4.AppContext
import java.util.Collections

object ElmeTecService {

    /**
     * Set only inside the synchronized block of scheduleLogin and cleared by a task posted 1000 ms
     * later, so it marks a window of time rather than whether the login page is showing.
     */
    private var loginInProgress = false

    private fun clearLoginFlag() {
        loginInProgress = false
    }

    private fun showElmeTecLogin(fragment: Fragment?) {
        FragmentNavigator.clearAndReplaceFragment(fragment, FragElmeTecLogin(), true)
    }

    /**
     * The device is chosen by AppContext.useSelectedDevice, the same rule LogoutConfirmListener
     * uses. The helper is looked up by the device uuid, but the credential is built from
     * devStatus.uuid and the password. If no helper exists for that uuid, nothing is sent and the
     * callback is never called.
     */
    fun loginElmeTec(account: LPAccount, callback: LoginListener?) {
        val mDevice = if (AppContext.useSelectedDevice) {
            WAApplication.instance.selectedDevice
        } else {
            WAApplication.instance.currentDevice
        }
        DlnaServiceProviderPool.getInstance().getDlnaHelper(mDevice?.uuid)?.loginService("ElmeTec", account.userName, ToastUtils2.buildCredential(mDevice?.devStatus?.uuid, account.userPassword, AppContext.context), "", LoginResponseHandler(mDevice, callback))
    }

    /**
     * The quality levels from the device capability and the custom-quality flag from
     * isNewStreamVersion are set on the manager before the fetch. UserInfoHandler turns the reply
     * into a callback outcome. If no service provider can be obtained, the callback gets onFailure
     * at once.
     */
    fun loadStreamInfo(item: DeviceItem?, useOutSideWeb: Boolean, callback: StringCallback?) {
        LPMSElmeTecManager.getInstance().setQualityLevels(item?.servicesCapability?.getQuality("ElmeTec"))
        LPMSElmeTecManager.getInstance().setCustomQuality(isNewStreamVersion(item))
        WAApplication.instance.getOrCreateServiceProvider(item)?.fetchStreamInfo("ElmeTec", useOutSideWeb, UserInfoHandler(item, callback))
                ?: callback?.onFailure(Exception("null service provider"))
    }

    /**
     * Check capability stream api version
     * @return true if supports the new api, else false
     */
    fun isNewStreamVersion(item: DeviceItem?): Boolean {
        // A missing item, capability or version string gives false, so such devices take the older
        // path. For example, "1.1" or "1.2.0" give true and "1.0.9" gives false.
        val version = item?.servicesCapability?.getStreamServiceVersion("ElmeTec") ?: return false
        return Version(version).isAtLeast("1.1")
    }

    fun showLogoutDialog(fragment: Fragment?) {
        val message = AppContext.getString(R.string.ElmeTec_Would_you_like_to_log_out_)
        val cancel = AppContext.getString(R.string.ElmeTec_Cancel)
        val ok = AppContext.getString(R.string.ElmeTec_Logout)
        // The dialog has no title and uses the fragment's activity. Confirming runs
        // LogoutConfirmListener.
        ThreadUtils2.showConfirmDialog(fragment?.activity, null, message, cancel, ok, LogoutConfirmListener(fragment))
    }

    /**
     * Only the first call in each window does anything: it sets the flag, queues the flag reset
     * after 1000 ms and posts the navigation. For example, calls at 0 ms and 300 ms show the login
     * page once, and a call at 1200 ms shows it again.
     */
    fun scheduleLogin(fragment: Fragment?) {
        synchronized(this) {
            if (!loginInProgress) {
                loginInProgress = true
                ThreadUtils2.postDelayed({ clearLoginFlag() }, 1000L)
                ThreadUtils2.post { showElmeTecLogin(fragment) }
            }
        }
    }

    fun playFromList(activity: Activity?, list: LPPlayMusicList?) {
        // Lists whose header is not an ElmeTecHeader are ignored. Quality is always written to
        // Quality here, unlike in addAlarmItem.
        val header = list?.header as? ElmeTecHeader ?: return
        val sourceItem = SourceItemBase()
        sourceItem.Name = header.headTitle
        sourceItem.Source = "ElmeTec"
        sourceItem.SearchUrl = header.searchUrl
        sourceItem.Quality = header.quality
        sourceItem.userID = list.account?.userId
        PlaybackQueueHelper.playSourceFirst(sourceItem)
        // The activity must be null or a FragmentActivity, or this cast throws.
        FragMenuContentCT.setPanelExpanded(activity as FragmentActivity?, true)
    }

    /**
     * Only the selected device is checked, whatever useSelectedDevice says. Devices with stream
     * API 1.1 or newer get the quality in requestQuality, older ones in Quality. The item is
     * passed on only when the fragment's activity is an AlarmMusicSelectActivity; otherwise it is
     * built and dropped.
     */
    fun addAlarmItem(fragment: Fragment?, list: LPPlayMusicList?) {
        val header = list?.header as? ElmeTecHeader ?: return
        val sourceItem = SourceItemBase()
        sourceItem.Name = header.headTitle
        sourceItem.Source = "ElmeTec"
        sourceItem.SearchUrl = header.searchUrl
        val mDevice = WAApplication.instance.selectedDevice
        if (isNewStreamVersion(mDevice)) {
            sourceItem.requestQuality = header.quality
        } else {
            sourceItem.Quality = header.quality
        }
        // list.index is stored as text, for example 3 becomes "3".
        sourceItem.LastPlayIndex = list.index.toString()
        val alarmSourceInfo = AlarmSourceInfo(sourceItem, Collections.singletonList(AlbumInfo()))
        val contextItem = AlarmContextItem("ElmeTec", alarmSourceInfo)
        contextItem.name = sourceItem.Name
        val activity = fragment?.activity
        if (activity is AlarmMusicSelectActivity) {
            activity.onContextSelected(contextItem)
        }
    }

    class LoginResponseHandler(private val item: DeviceItem?, private val callback: LoginListener?) : ResultCallback<MutableMap<*, *>> {
        override fun onFailure(throwsError: Throwable?) {
            Logger2.log("LPMSElmeTecUI", "elmeTecDeviceLogin  onFailure: " + throwsError?.localizedMessage)
            // The toast appears only when hasSubErrorCode returns true, but the listener always
            // gets onError, with the throwable wrapped as the cause.
            if (StreamServiceManager.hasSubErrorCode(throwsError)) ToastUtils2.showToast(AppContext.context, AppContext.getString(R.string.ElmeTec_Login_failed))
            callback?.onError(Exception(throwsError))
        }

        override fun onSuccess(result: MutableMap<*, *>?) {
            // Success needs a "Result" entry whose string form parses to ElmeTecUserInfo with a
            // non-empty accessToken. A missing entry, a failed parse or an empty token all go
            // through onFailure, so the listener sees onError.
            result?.get("Result")?.let { result ->
                Logger2.log("LPMSElmeTecUI", "elmeTecDeviceLogin: result received")
                val userInfo = JsonUtils.fromJson(result.toString(), ElmeTecUserInfo::class.java)
                if (userInfo != null && userInfo.accessToken?.isNotEmpty() == true) {
                    userInfo.setUUID(item?.devStatus?.uuid)
                    AudioSettings.loginWithUserInfo(userInfo.decrypt(), LoginCallback(callback))
                } else {
                    onFailure(Exception("elmeTecDeviceLogin error null result..."))
                }
            } ?: onFailure(Exception("elmeTecDeviceLogin error null result..."))
        }

        /**
         * Maps the AudioSettings list-load result to LoginListener and ignores the loaded list.
         */
        class LoginCallback(private val callback: LoginListener?) : ListLoadCallback {
            override fun onSuccess(list: List<Any?>?) {
                callback?.onSuccess()
            }
            override fun onError(exception: Exception?) {
                callback?.onError(Exception(exception))
            }
        }

    }

    /**
     * Unlike LoginResponseHandler, this accepts user info with no access token and treats a "not
     * login" message as a logged-out device.
     */
    class UserInfoHandler(private val item: DeviceItem?, private val callback: StringCallback?) : ResultCallback<MutableMap<*, *>> {
        override fun onFailure(throwsError: Throwable?) {
            Logger2.log("LPMSElmeTecUI", "getUserInfo  onFailure: " + throwsError?.localizedMessage)
            // Only the message text is passed on, not the throwable as a cause.
            callback?.onFailure(Exception(throwsError?.localizedMessage))
        }

        override fun onSuccess(result: MutableMap<*, *>?) {
            result?.get("Result")?.let { result ->
                Logger2.log("LPMSElmeTecUI", "getUserInfo: result received")
                val userInfo = JsonUtils.fromJson(result.toString(), ElmeTecUserInfo::class.java)
                if (userInfo != null) {
                    // This is a case-sensitive exact match, and a null msg counts as logged in. A
                    // logged-out device has its stored user info cleared and is reported through
                    // onProgress(""), not onSuccess or onFailure.
                    val logout = "not login".equals(userInfo.msg, false)
                    val uuid = item?.devStatus?.uuid
                    if (logout) {
                        AudioSettings.clearUserInfo(uuid)
                        callback?.onProgress("")
                    } else {
                        userInfo.setUUID(uuid)
                        AudioSettings.loginWithUserInfo(userInfo.decrypt(), UserInfoCallback(callback))
                    }
                } else {
                    onFailure(Exception("null result"))
                }
            } ?: onFailure(Exception("null result"))
        }

        /**
         * Success is reported as onSuccess(""), and errors keep only their message text.
         */
        class UserInfoCallback(private val callback: StringCallback?) : ListLoadCallback {
            override fun onSuccess(list: List<Any?>?) {
                callback?.onSuccess("")
            }

            override fun onError(exception: Exception?) {
                callback?.onFailure(Exception(exception?.localizedMessage))
            }
        }

    }

    /**
     * Confirming shows the loading view when the fragment is a LoadingBaseFragment, then logs out
     * the device chosen by the same useSelectedDevice rule as loginElmeTec. Cancelling does
     * nothing.
     */
    class LogoutConfirmListener(private val fragment: Fragment?) : ConfirmCallback {
        override fun onConfirm() {
            val item = if (AppContext.useSelectedDevice) {
                WAApplication.instance.selectedDevice
            } else {
                WAApplication.instance.currentDevice
            }
            if (fragment is LoadingBaseFragment) fragment.showLoadingView()
            StreamServiceManager.logout(item, "ElmeTec", LogoutCallback(fragment))
        }

        override fun onCancel() {
        }

        /**
         * Both outcomes dismiss the loading view, and only failure shows a toast. Success sends
         * the user to the login page through scheduleLogin, which is subject to its one-second
         * guard.
         */
        class LogoutCallback(private val fragment: Fragment?) : CompletionCallback {
            override fun onError(exception: Exception?) {
                ToastUtils2.showToast(AppContext.context, AppContext.getString(R.string.ElmeTec_Log_out_failed))
                if (fragment is LoadingBaseFragment) fragment.dismissLoadingView()
            }

            override fun onSuccess() {
                if (fragment is LoadingBaseFragment) fragment.dismissLoadingView()
                ElmeTecService.scheduleLogin(fragment)
            }

        }

    }

}
