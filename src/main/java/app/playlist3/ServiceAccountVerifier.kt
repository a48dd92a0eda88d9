/*
 * Checks that a device is signed in to the same account a playlist expects for each listed music
 * service, and then either moves the play queue to that device or asks the user to log in.
 * verifyServices starts one asynchronous check per service name under a timeout. Each check ends
 * in onAllChecked, which counts down pendingCount; when the count reaches zero it cancels the
 * timeout and calls proceed. A check that fails, or that finds a different account, first adds its
 * source name to failedServices. playOrLogin then updates the queue through the device's DLNA
 * helper, or shows a login popup for each failed source in turn, and reports the result to the
 * GroupOperateListener.
 */
package app.playlist3

import accountpopup.ChangeAccountPopup
import account.DeezerAuth
import amazonmusic.AmazonMusicHelper
import androidx.fragment.app.Fragment
import v4.AppContext
import app.elmetec.ElmeTecService
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmscalmradio.AudioSettings
import com.zentalia.lpmsdeezer.DeezerSession
import com.zentalia.lpmssoundcloud.auth.SoundCloudTokenManager
import com.zentalia.lpmssoundmachine.IxsaVexAccountStore
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.deezer.DeezerUserInfoItem
import com.galsaza.model.rightfrag_obervable.RightFragObservable
import com.galsaza.service.DlnaServiceProviderPool
import com.galsaza.view.pagesmsccontent.newgroup.GroupOperateListener
import deezer.DeezerHelper
import cache.DeviceCacheUtil
import iheart.JalsaLinHelper
import settings.ExplicitContentSetting
import logging.Logger2
import login.LoginListener
import app.pririlor.VeltabexHelper
import app.veltabex.AuthUrlBuilder
import app.rhapsody2.RhapsodyController
import app.rhapsody.RhapsodyAccount
import lp.callback.StringCallback
import app.soundcloud.SoundCloudHelper
import ixsavex.IxsaVexHelper
import p9.ThreadUtils2
import tidal.TidalHelper
import session.TidalSession

/**
 * device is the one whose accounts are queried and whose queue is updated. firstDevice, held as
 * currentDevice, supplies the playback tick time, has its playback stopped, and is the device
 * refreshed after a login failure.
 */
class ServiceAccountVerifier(
    private val fragment: Fragment?,
    private val firstDevice: DeviceItem?,
    private val device: DeviceItem?,
    private val serviceNames: ArrayList<String>?,
    private val extraNames: ArrayList<LPPlayMusicList>?,
    private val listId: String?,
    private val listInfo: String?,
    private val startIndex: Int,
) {
    /**
     * Set only by verifyServices, so a check that finishes without that call has no listener to
     * report to.
     */
    private var callback: GroupOperateListener? = null
    /**
     * add locks on the list object itself, the same monitor playOrLogin holds. Additions from
     * concurrent check callbacks therefore cannot interleave with reading the first failed entry.
     */
    private val failedServices: ArrayList<String> = object : ArrayList<String>() {
        override fun add(element: String): Boolean = synchronized(this) { super.add(element) }
    }
    /**
     * Starts at the number of names, counting duplicates and unknown names, because each name
     * leads to exactly one onAllChecked call on its success or failure path. For example, three
     * names give three countdowns, and the queue moves only after the third.
     */
    private var pendingCount = serviceNames?.size ?: 0
    private var currentDevice: DeviceItem? = firstDevice

    /**
     * A null or empty list fails at once, before the timeout is started, and leaves the stored
     * callback unset. Checks are started in list order but can finish in any order.
     */
    fun verifyServices(callback: GroupOperateListener?) {
        if (serviceNames.isNullOrEmpty()) {
            callback?.onFailure(Exception("services is empty"))
            return
        }
        this.callback = callback
        // The timeout is started before any check so that it covers all of them. onAllChecked
        // cancels it once the last check reports.
        ThreadUtils2.startTimeout(fragment?.activity, 10000)

        for (s in serviceNames) {
            // Names are matched exactly and case-sensitively; note the lowercase "jalsaLin". An
            // unrecognised name is counted as passed right away, with no failure recorded.
            when (s) {
                "IxsaVex" -> verifyIxsaVex()
                "Deezer2" -> verifyDeezer2()
                "jalsaLin" -> verifyJalsaLin()
                "Prime" -> verifyPrime()
                "Veltabex" -> verifyVeltabex()
                "Tidal" -> verifyTidal()
                "ElmeTec" -> verifyElmeTec()
                "SoundCloud" -> verifySoundCloud()
                "Rhapsody" -> verifyRhapsody()
                "Deezer" -> verifyDeezer()
                else -> onAllChecked()
            }
        }
    }

    /**
     * The device is selected and the queue flag is raised before deciding between playback and
     * login. Every failure path below lowers the flag again.
     */
    private fun proceed() {
        WAApplication.instance.selectedDevice = device
        AppContext.playQueueActive = true
        playOrLogin()
    }

    /**
     * Handles one failed source per call, always the first entry. A matching login removes that
     * entry and calls this method again, so failures such as [Tidal, Prime] produce a Tidal popup,
     * then a Prime popup, and then the queue move.
     */
    private fun playOrLogin() {
        synchronized(failedServices) {
            if (failedServices.isEmpty()) {
                doMovePlayQueue()
            } else {
                val name = failedServices[0]
                val playList = LPPlayMusicList()
                // The popup is seeded with the stored account that the playlist expects for this
                // source.
                playList.account = PlayMusicListFactory.getAccountBySource(name)
                ChangeAccountPopup.show(
                    fragment?.view!!,
                    playList,
                    fragment,
                    R.id.lpms_page_container,
                    false,
                    object : LoginListener {
                        override fun onSuccess() {
                            // Re-reads the stored account for the same source after login and
                            // compares its userId with the one captured before the popup. Equal
                            // ids count as a successful re-login for that source.
                            val newName = PlayMusicListFactory.getAccountBySource(failedServices[0]).userId
                            val originName = playList.account?.userId
                            if (newName == originName) {
                                if (failedServices.isNotEmpty()) failedServices.removeAt(0)
                                playOrLogin()
                            } else {
                                // On a mismatch the remaining failed sources are not visited. The
                                // flag is lowered, currentDevice is refreshed, and the whole
                                // operation is reported as failed.
                                val message = "The account you just logged in is not same as " + playList.account?.userName
                                ToastUtils2.showToast(AppContext.context, message)
                                AppContext.playQueueActive = false
                                RightFragObservable.getInstance().notifyDevice(currentDevice)
                                callback?.onFailure(Exception("account logged in is not same as ${playList.account?.userName}."))
                            }
                        }

                        // A failed or aborted login ends the operation with the same cleanup as an
                        // account mismatch.
                        override fun onError(e: Exception?) {
                            AppContext.playQueueActive = false
                            RightFragObservable.getInstance().notifyDevice(currentDevice)
                            callback?.onFailure(Exception("account login failed."))
                        }
                    })
            }
        }
    }

    /**
     * The flag is lowered before the DLNA lookup. If no helper exists for the device, the method
     * returns without calling the listener.
     */
    private fun doMovePlayQueue() {
        AppContext.playQueueActive = false
        val dlnaHelper = DlnaServiceProviderPool.getInstance().getDlnaHelper(device?.uuid) ?: return
        // If currentDevice or its devInfoExt is null, Kotlin string concatenation inserts the text
        // "null" between the tags.
        val lastPlayPos =
            "<LastPlayPos>" + currentDevice?.devInfoExt?.getDlnaTickTime() + "</LastPlayPos>"
        Logger2.log("PlayQueue", "LastPlayPos = $lastPlayPos")
        val service = WAApplication.instance.getOrCreateServiceProvider(currentDevice)
        service?.stopPlayback()
        // Every "<ListInfo>" opening tag, matched case-sensitively, gets the LastPlayPos element
        // inserted right after it. A null listInfo yields null.
        val sb = listInfo?.replace("<ListInfo>", "<ListInfo>\n$lastPlayPos", false)

        // move music
        dlnaHelper.updatePlayQueue(sb, "", listId, startIndex + 1)

        // sync status
        RightFragObservable.getInstance().notifyDevice(device)

        // Success is reported right after the queue update is issued; no result from that update
        // is awaited.
        callback?.onSuccess("move music")
    }

    // Counts down one finished service check; the last one continues with playback or login.
    private fun onAllChecked() {
        // Locks the verifier rather than failedServices, so concurrent callbacks decrement one at
        // a time. Only the call that brings the count to zero goes on, and proceed runs while this
        // lock is held.
        synchronized(this) {
            pendingCount--
            if (pendingCount > 0) return
            ThreadUtils2.cancelTimeout(fragment?.activity)
            proceed()
        }
    }

    /**
     * Every check follows the same pattern. onFailure and onProgress both record the source and
     * count down. onSuccess reads the user info cached for the device's uuid and compares it with
     * the playlist's stored account. A match counts down as a pass; any other outcome is routed
     * through onFailure, so the source is recorded exactly once.
     */
    private fun verifyElmeTec() {
        ElmeTecService.loadStreamInfo(device, false, object : StringCallback {
            override fun onFailure(e: Exception?) {
                failedServices.add("ElmeTec")
                onAllChecked()
            }

            override fun onProgress(msg: String?) {
                failedServices.add("ElmeTec")
                onAllChecked()
            }

            override fun onSuccess(is_user_cancel: String?) {
                val uuid = device?.devStatus?.uuid
                val userInfo = AudioSettings.getUserInfo(uuid)
                // An empty or missing userId fails even if the stored account's id is also empty.
                if (!userInfo?.userId.isNullOrEmpty()) {
                    if (PlayMusicListFactory.getAccountBySource("ElmeTec").userId == userInfo?.userId) {
                        onAllChecked()
                        return
                    }
                }
                onFailure(Exception("different accounts"))
            }
        })
    }

    /**
     * This check matches on userId, using Deezer session data that is kept apart from the "Deezer"
     * check.
     */
    private fun verifyDeezer2() {
        DeezerHelper.fetchUserInfo(device, object : StringCallback {
            override fun onFailure(e: Exception?) {
                failedServices.add("Deezer2")
                onAllChecked()
            }

            override fun onProgress(msg: String?) {
                failedServices.add("Deezer2")
                onAllChecked()
            }

            override fun onSuccess(is_user_cancel: String?) {
                val uuid = device?.devStatus?.uuid
                val userInfo = DeezerSession.getUserInfo(uuid)
                if (!userInfo?.userId.isNullOrEmpty()) {
                    if (PlayMusicListFactory.getAccountBySource("Deezer2").userId == userInfo?.userId) {
                        onAllChecked()
                        return
                    }
                }
                onFailure(Exception("different accounts"))
            }
        })
    }

    /**
     * Without a DLNA helper for the device this check fails at once, without contacting the
     * service.
     */
    private fun verifyDeezer() {
        val dlnaHelper = DlnaServiceProviderPool.getInstance().getDlnaHelper(device?.uuid)
        if (dlnaHelper == null) {
            failedServices.add("Deezer")
            onAllChecked()
            return
        }
        DeezerAuth.instance().login(
            "Deezer",
            dlnaHelper,
            object : DeezerAuth.DeezerAuthCallback {
                override fun onSuccess(item: DeezerUserInfoItem?) {
                    // The check passes only when the reply's msg is "Auto_Define" and its
                    // user_name equals the stored account's userId. Any other reply, including a
                    // null item, is routed to onFailure.
                    if (item?.msg == "Auto_Define") {
                        if (PlayMusicListFactory.getAccountBySource("Deezer").userId == item.user_name) {
                            onAllChecked()
                            return
                        }
                    }
                    onFailure(Exception("null result"))
                }

                override fun onFailure(e: Throwable) {
                    failedServices.add("Deezer")
                    onAllChecked()
                }
            })
    }

    /**
     * Unlike the other checks, this one matches on userName, not userId. It also passes false as a
     * trailing argument after the callback.
     */
    private fun verifyJalsaLin() {
        JalsaLinHelper.fetchUserInfo(device, object : StringCallback {
            override fun onFailure(e: Exception?) {
                failedServices.add("jalsaLin")
                onAllChecked()
            }

            override fun onProgress(msg: String?) {
                failedServices.add("jalsaLin")
                onAllChecked()
            }

            override fun onSuccess(is_user_cancel: String?) {
                val uuid = device?.devStatus?.uuid
                val userInfo = ExplicitContentSetting.getUserInfo(uuid)
                if (!userInfo?.userName.isNullOrEmpty()) {
                    if (userInfo?.userName == PlayMusicListFactory.getAccountBySource("jalsaLin").userName) {
                        onAllChecked()
                        return
                    }
                }
                onFailure(Exception("error"))
            }
        }, false)
    }

    /**
     * The cached info must exist and hold a non-empty accessToken before the userIds are compared.
     * A token with a different userId still fails.
     */
    private fun verifyPrime() {
        AmazonMusicHelper.fetchUserInfo(device, object : StringCallback {
            override fun onFailure(e: Exception?) {
                failedServices.add("Prime")
                onAllChecked()
            }

            override fun onProgress(msg: String?) {
                failedServices.add("Prime")
                onAllChecked()
            }

            override fun onSuccess(is_user_cancel: String?) {
                val uuid = device?.devStatus?.uuid
                val amazonUserInfo = DeviceCacheUtil.getAmazonUserInfo(uuid)
                if (amazonUserInfo != null) {
                    if (!amazonUserInfo.accessToken.isNullOrEmpty()) {
                        if (PlayMusicListFactory.getAccountBySource("Prime").userId == amazonUserInfo.userId) {
                            onAllChecked()
                            return
                        }
                    }
                }
                onFailure(Exception("different accounts"))
            }
        })
    }

    /**
     * The service is reached through connectService rather than a user-info fetch; the success
     * check still compares userIds.
     */
    private fun verifyRhapsody() {
        RhapsodyController.connectService(device, "Rhapsody", object : StringCallback {
            override fun onFailure(e: Exception?) {
                failedServices.add("Rhapsody")
                onAllChecked()
            }

            override fun onProgress(msg: String?) {
                failedServices.add("Rhapsody")
                onAllChecked()
            }

            override fun onSuccess(is_user_cancel: String?) {
                val uuid = device?.devStatus?.uuid
                val userInfo = RhapsodyAccount.getUserInfo(uuid)
                if (!userInfo?.userId.isNullOrEmpty()) {
                    if (userInfo?.userId == PlayMusicListFactory.getAccountBySource("Rhapsody").userId) {
                        onAllChecked()
                        return
                    }
                }
                onFailure(Exception("error"))
            }
        })
    }

    /**
     * A missing user info yields a null token and so fails before the userId comparison.
     */
    private fun verifyVeltabex() {
        VeltabexHelper.getUserInfo(device, object : StringCallback {
            override fun onFailure(e: Exception?) {
                failedServices.add("Veltabex")
                onAllChecked()
            }

            override fun onProgress(msg: String?) {
                failedServices.add("Veltabex")
                onAllChecked()
            }

            override fun onSuccess(is_user_cancel: String?) {
                val uuid = device?.devStatus?.uuid
                val userInfo = AuthUrlBuilder.getUserInfo(uuid)
                if (!userInfo?.accessToken.isNullOrEmpty()) {
                    if (PlayMusicListFactory.getAccountBySource("Veltabex").userId == userInfo?.userId) {
                        onAllChecked()
                        return
                    }
                }
                onFailure(Exception("different accounts"))
            }
        })
    }

    /**
     * The comparison uses the cached userId; an empty cached id fails without comparing.
     */
    private fun verifySoundCloud() {
        SoundCloudHelper.fetchUserInfo(device, false, object : StringCallback {
            override fun onFailure(e: Exception?) {
                failedServices.add("SoundCloud")
                onAllChecked()
            }

            override fun onProgress(msg: String?) {
                failedServices.add("SoundCloud")
                onAllChecked()
            }

            override fun onSuccess(is_user_cancel: String?) {
                val uuid = device?.devStatus?.uuid
                val userInfo = SoundCloudTokenManager.getUserInfo(uuid)
                if (!userInfo?.userId.isNullOrEmpty()) {
                    if (PlayMusicListFactory.getAccountBySource("SoundCloud").userId == userInfo?.userId) {
                        onAllChecked()
                        return
                    }
                }
                onFailure(Exception("different accounts"))
            }
        })
    }

    /**
     * This check matches on userId, the same as the SoundCloud check.
     */
    private fun verifyIxsaVex() {
        IxsaVexHelper.fetchUserInfo(device, false, object : StringCallback {
            override fun onFailure(e: Exception?) {
                failedServices.add("IxsaVex")
                onAllChecked()
            }

            override fun onProgress(msg: String?) {
                failedServices.add("IxsaVex")
                onAllChecked()
            }

            override fun onSuccess(is_user_cancel: String?) {
                val uuid = device?.devStatus?.uuid
                val userInfo = IxsaVexAccountStore.getUserInfo(uuid)
                if (!userInfo?.userId.isNullOrEmpty()) {
                    if (PlayMusicListFactory.getAccountBySource("IxsaVex").userId == userInfo?.userId) {
                        onAllChecked()
                        return
                    }
                }
                onFailure(Exception("different accounts"))
            }
        })
    }

    private fun verifyTidal() {
        TidalHelper.getUserInfo(device, object : StringCallback {
            override fun onFailure(e: Exception?) {
                failedServices.add("Tidal")
                onAllChecked()
            }

            override fun onProgress(msg: String?) {
                failedServices.add("Tidal")
                onAllChecked()
            }

            override fun onSuccess(is_user_cancel: String?) {
                val uuid = device?.devStatus?.uuid
                val tidalUserItem = TidalSession.getUserInfo(uuid)
                // As with Veltabex, a token must be present, and the accounts are compared by userId.
                if (!tidalUserItem?.accessToken.isNullOrEmpty()) {
                    // The cached userId is converted with toString before comparing. A numeric id
                    // of 42 therefore matches only a stored userId of "42", and a null id never
                    // matches a non-null stored id.
                    if (PlayMusicListFactory.getAccountBySource("Tidal").userId == tidalUserItem?.userId?.toString()) {
                        onAllChecked()
                        return
                    }
                }
                onFailure(Exception("different accounts"))
            }
        })
    }
}
