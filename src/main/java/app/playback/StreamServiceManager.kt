/*
 * Keeps the app's record of each streaming source's login in step with a playback device, and
 * turns device pushes into UI events. refreshAllServices and onDeviceReady fan out to
 * refreshService, which asks each source's helper to reload its user info. logoutService and
 * logout clear the locally stored account data, keyed by the device's status uuid.
 * handleDeviceChanges reads a map of pushed changes and updates the device's play index and mode.
 * It also turns login, logout, account-switch and playback-error events into MessageCenter posts,
 * observer notifications or toasts. The remaining methods read or write stream-service config over
 * HTTP and answer small questions about the current track, account and capability version.
 */
package app.playback

import alexa.AlexaAccountService
import android.text.TextUtils
import config.AppConfig
import audio.PlayUriEncoder
import app.elmetec.ElmeTecService
import callback.ResultCallback
import com.g00fy2.versioncompare.Version
import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager
import com.zentalia.linkplaytuneinsdk.bean.TuneInUserInfo
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.StreamServiceConfig
import com.zentalia.lpmdpkit.observer.LPDeviceObserverManager
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2 as ToastUtils
import com.zentalia.lpmscalmradio.AudioSettings
import com.zentalia.lpmscalmradio.LPMSElmeTecManager
import com.zentalia.lpmscalmradio.bean.ElmeTecUserInfo
import com.zentalia.lpmsdeezer.DeezerSession
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmsdeezer.bean.DeezerUserInfo
import com.zentalia.lpmsplex.LPMSPlexManager
import com.zentalia.lpmsplex.PlexTokenManager
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager
import com.zentalia.lpmssoundcloud.auth.SoundCloudTokenManager
import com.zentalia.lpmssoundcloud.bean.SoundCloudUserInfo
import com.zentalia.lpmssoundmachine.LPMSIxsaVexManager
import com.zentalia.lpmssoundmachine.IxsaVexAccountStore
import com.zentalia.lpmssoundmachine.bean.IxsaVexUserInfo
import com.zentalia.lpmstidal.LPMSTidalManager
import com.zentalia.lpmstidal.bean.TidalUserInfo
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import com.galsaza.action.lpmslib.bean.BasicUserInfo
import com.galsaza.action.lpmslib.bean.LPMSLoginException
import com.galsaza.action.lpmslib.bean.LPMSNotifyBase
import com.galsaza.action.lpmslib.bean.PlayQueueExceptionBean
import com.galsaza.action.lpmslib.bean.PlayQueueNotifyBean
import com.galsaza.action.lpmslib.newtidal.bean.NewTidalPlayErrorInfo
import com.galsaza.action.lpmslib.spotify.bean.SpotifyUserinfoBean
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.DeviceItem
import com.galsaza.model.PlayQueueMessage
import com.galsaza.model.deezer.DeezerUserInfoItem
import com.galsaza.model.menuslide.MenuSlideModel
import com.galsaza.model.newiheartradio.JalsaLinUserInfo
import com.galsaza.model.playviewmore.PlayViewMoreManager
import com.galsaza.model.veltabex.VeltabexUserInfo
import com.galsaza.model.veltabex.observable.DataItem
import com.galsaza.model.veltabex.observable.MessageItem as VeltabexMessageItem
import com.galsaza.model.veltabex.observable.MessageType as VeltabexMessageType
import com.galsaza.model.veltabex.observable.VeltabexObervableInstaller
import com.galsaza.model.tidal.obervable.LoginStatusMessage
import com.galsaza.model.tidal.obervable.MessageCenter
import com.galsaza.model.tidal.obervable.MessageItem
import com.galsaza.model.tidal.obervable.MessageType
import com.galsaza.service.DlnaServiceProviderPool
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase
import account.AccountManager
import account.DeezerApi
import account.DeezerAuth
import deezer.DeezerHelper
import app.device.command.BTCommandUrls
import app.net.retry.ApiResponse
import app.net.retry.HttpApiBase
import app.net.retry.ResponseCallback
import settings.ExplicitContentSetting
import iheart.JalsaLinHelper
import logging.Logger2
import app.pandora.PandoraAccountStore
import pandora.PandoraHelper
import pandora.service.AccountStore
import pandora2service.Pandora2Helper
import app.playmore.PlayQueueManager
import amazonmusic.AmazonMusicHelper
import cache.DeviceCacheUtil
import app.resources2.AppDatabase
import app.veltabex.AuthUrlBuilder
import app.veltabex.VeltabexApi
import app.pririlor.VeltabexHelper
import app.resources3.ResourceUtils
import app.rhapsody.RhapsodyAccount
import app.rhapsody2.RhapsodyController
import app.soundcloud.SoundCloudHelper
import ixsavex.IxsaVexHelper
import f8.SpotifyAuth
import res.ids.SpotifyService
import lp.callback.StringResultCallback
import tidal.TidalHelper
import session.TidalSession
import tunein.TuneInHelper
import tuneinlogin.LogoutListener
import tuneinstore.TuneInTokenManager
import v4.AppContext

/**
 * Holds no fields of its own. The state it reads and writes lives in WAApplication, AppContext,
 * the per-source account stores and FragVeltabexBase.ignoreLoginStatus. logout sets that flag
 * before a Veltabex logout, and handleDeviceChanges uses it up when the matching logout push
 * arrives.
 */
object StreamServiceManager {

    fun getCurrentPlayIndex(): Int {
        // Returns 1 when there is no current device or it has no devInfoExt. Otherwise it returns
        // the index that handleDeviceChanges last stored through setDlnaCurrentPlayIndex.
        val device = WAApplication.instance.currentDevice ?: return 1
        val ext = device.devInfoExt ?: return 1
        return ext.getDlnaCurrentPlayIndex()
    }

    fun refreshAllServices(oDeviceItem: DeviceItem?) {
        // Each name added here must match a branch of refreshService exactly, because a name with
        // no branch is skipped silently. Thirteen names are added and refreshed in this order.
        val allService = mutableListOf<String>()
        allService.add("Prime")
        allService.add("ElmeTec")

        // Deezer2 is chosen when the device is null, has no capability object, or reports
        // isSupportDeezer2. Only a device whose capabilities lack that support gets the older
        // "Deezer" login flow.
        var isDeezer2 = oDeviceItem == null || oDeviceItem.getServicesCapability() == null || oDeviceItem.getServicesCapability().isSupportDeezer2()
        if (isDeezer2) {
            allService.add("Deezer2")
        } else {
            allService.add("Deezer")
        }

        allService.add("jalsaLin")
        allService.add("Tidal")
        allService.add("Pandora")
        allService.add("Pandora2")
        allService.add("Veltabex")
        allService.add("Rhapsody")
        allService.add("SoundCloud")
        allService.add("IxsaVex")
        allService.add("newTuneIn")
        allService.add("Plex")

        // Each refresh is started in turn. The helpers are given null callbacks, so the loop
        // neither waits for results nor sees any failure.
        for (service in allService) {
            refreshService(oDeviceItem, service)
        }
    }

    /** 刷新指定流媒体服务的账号信息 */
    fun refreshService(oDeviceItem: DeviceItem?, service: String?) {
        // Matching is exact and case-sensitive, so "tidal" or any unknown name does nothing. Every
        // helper gets a null callback, so results reach the UI only through what those helpers
        // publish themselves.
        if (service == null) return
        when (service) {
            "Plex" -> {
                LPMSPlexManager.fetchUserInfo(oDeviceItem, null)
            }
            "newTuneIn" -> {
                TuneInHelper.fetchUserInfo(oDeviceItem, null)
            }
            "Veltabex" -> {
                VeltabexHelper.getUserInfo(oDeviceItem, null)
            }
            "Tidal" -> {
                TidalHelper.getUserInfo(oDeviceItem, null)
            }
            "Rhapsody" -> {
                RhapsodyController.connectService(oDeviceItem, "Rhapsody", null)
            }
            "Pandora" -> {
                PandoraHelper.fetchUserInfo(oDeviceItem, null)
            }
            "Pandora2" -> {
                Pandora2Helper.fetchUserInfo(oDeviceItem, null)
            }
            "ElmeTec" -> {
                ElmeTecService.loadStreamInfo(oDeviceItem, false, null)
            }
            "Prime" -> {
                AmazonMusicHelper.fetchUserInfo(oDeviceItem, null)
            }
            "IxsaVex" -> {
                IxsaVexHelper.fetchUserInfo(oDeviceItem, false, null)
            }
            "jalsaLin" -> {
                JalsaLinHelper.fetchUserInfo(oDeviceItem, null, false)
            }
            "Deezer" -> {
                // The older Deezer flow stores the result only when its msg is "Auto_Define"; any
                // other successful result clears the stored Deezer user. In both cases
                // notifySourceChanged fires with the device's status uuid, or null when the device
                // is null. Failures are dropped, so the stored user info stays as it was.
                DeezerAuth.getInstance().login("Deezer", object : DeezerAuth.DeezerAuthCallback {
                    override fun onSuccess(result: DeezerUserInfoItem) {
                        if (result.msg == "Auto_Define") {
                            AccountManager.getInstance().setDeezerUserInfo(result)
                        } else {
                            AccountManager.getInstance().setDeezerUserInfo(null)
                        }
                        WAApplication.instance.getZentaliaConfig().notifySourceChanged(oDeviceItem?.devStatus?.uuid, "Deezer")
                    }
                    override fun onFailure(e: Throwable) {}
                })
            }
            "Deezer2" -> {
                DeezerHelper.fetchUserInfo(oDeviceItem, null)
            }
            "SoundCloud" -> {
                SoundCloudHelper.fetchUserInfo(oDeviceItem, false, null)
            }
        }
    }

    /** 清除指定设备上该流媒体服务的本地账号数据 */
    fun logoutService(oDeviceItem: DeviceItem?, service: String?) {
        // Clears only local data and sends nothing to the device. The Pandora store is cleared
        // without a uuid, while every other listed source is cleared for this device's status
        // uuid. Names with no branch are ignored.
        if (service == null) return
        when (service) {
            "Plex" -> PlexTokenManager.clearUserData(oDeviceItem?.devStatus?.uuid)
            "newTuneIn" -> TuneInTokenManager.clearUserInfo(oDeviceItem?.devStatus?.uuid)
            "Veltabex" -> AuthUrlBuilder.clearAuth(oDeviceItem?.devStatus?.uuid)
            "Tidal" -> TidalSession.clearSession(oDeviceItem?.devStatus?.uuid)
            "Prime" -> DeviceCacheUtil.clearUserData(oDeviceItem?.devStatus?.uuid)
            "IxsaVex" -> IxsaVexAccountStore.clearUserData(oDeviceItem?.devStatus?.uuid)
            "jalsaLin" -> ExplicitContentSetting.clearUserData(oDeviceItem?.devStatus?.uuid)
            "Pandora" -> PandoraAccountStore.clearUserInfo()
            "Pandora2" -> AccountStore.clearUserInfo(oDeviceItem?.devStatus?.uuid)
            "ElmeTec" -> AudioSettings.clearUserInfo(oDeviceItem?.devStatus?.uuid)
            "Rhapsody" -> RhapsodyAccount.clearAccount(oDeviceItem?.devStatus?.uuid)
            "Deezer" -> AccountManager.getInstance().setDeezerUserInfo(null)
            "Deezer2" -> DeezerSession.clearUserData(oDeviceItem?.devStatus?.uuid)
            "SoundCloud" -> SoundCloudTokenManager.clearUserInfo(oDeviceItem?.devStatus?.uuid)
        }
    }

    /** 处理设备推送变更，更新设备状态并广播账号/播放队列变更事件 */
    fun handleDeviceChanges(oDeviceItem: DeviceItem?, lastChanges: MutableMap<String, String>) {
        // A device without a uuid ends the method at once. The map keys are handled in this order:
        // CurretPlayListName, LoopMpde, LoopMode, CurrentIndex, info, then online with userinfo.
        // Several branches below return early, and an early return also skips every later step,
        // including the final notifications.
        val devUuid = oDeviceItem?.uuid ?: return
        var accountStatusInfo: LPAccount? = null
        var messageItem: MessageItem? = null
        var notifyType: LPNotificationType? = null
        var muzo_state: PlayQueueMessage? = null
        var queueName: String? = lastChanges["CurretPlayListName"]
        if (queueName != null) {
            // A play-list-name change builds one PlayQueueMessage. If CurrentIndex is present in
            // the same map, that message replaces this one further down, so only one play-queue
            // notification goes out per call.
            muzo_state = PlayQueueMessage(devUuid, PlayQueueMessage.PlayQueueMessageType.CurretPlayListName, queueName)
            AppContext.setCurrentPlayListName(queueName)
            // The cached queue is checked only when AppConfig.enableMuzoQueue is on and devUuid
            // equals WAApplication's currentName.
            var bPlayingQueue = AppConfig.enableMuzoQueue && devUuid == WAApplication.instance.currentName
            if (bPlayingQueue) {
                val q = PlayQueueManager.getInstance().getCurrentQueue()
                if (q != null) {
                    // A matching name means the cached queue is still valid, so only the index
                    // moves. PlayViewMoreManager is updated only when the index differs from the
                    // last one played.
                    if (queueName == q.getListname()) {
                        val currentIndex = lastChanges["CurrentIndex"]
                        if (currentIndex != null) {
                            oDeviceItem.devInfoExt.setDlnaCurrentPlayIndex(currentIndex)
                            // The index is stored on the device either way. PlayViewMoreManager
                            // moves only when the new index differs from the queue's last play
                            // index. For example, a last index of "2" with a new "2" stores the
                            // index but leaves the view as it is.
                            if (!TextUtils.equals(q.getLastPlayIndex(), currentIndex)) {
                                PlayViewMoreManager.getInstance().updateIndex(currentIndex)
                            }
                        }
                    } else {
                        // On a name mismatch the PlayViewMoreManager list is cleared, and no index
                        // is applied inside this block.
                        Logger2.error("MUZO-UI", "PlayMoreCurrentQueue  CurretPlayListName=" + queueName + " 缓存currentQueue=" + q.getListname())
                        PlayViewMoreManager.getInstance().clear()
                    }
                }
            }
        }
        // LoopMpde and LoopMode both set the same play mode. When both arrive in one map, LoopMode
        // runs second and its value is the one kept. A non-numeric value throws inside toInt, the
        // empty catch swallows it, and the previous mode stays.
        val loopStr = lastChanges["LoopMpde"]
        if (loopStr != null) {
            try {
                oDeviceItem.devInfoExt.setDlnaPlayMode(loopStr.toInt())
            } catch (e1: Exception) {
            }
        }
        val loopModestr = lastChanges["LoopMode"]
        if (loopModestr != null) {
            try {
                oDeviceItem.devInfoExt.setDlnaPlayMode(loopModestr.toInt())
            } catch (e2: Exception) {
            }
        }
        // This is applied whether or not the queue check above ran. For example,
        // {CurretPlayListName: "A", CurrentIndex: "3"} stores index 3 and notifies a CurrentIndex
        // message carrying "3", not the list-name message.
        val currentIndex = lastChanges["CurrentIndex"]
        if (currentIndex != null) {
            oDeviceItem.devInfoExt.setDlnaCurrentPlayIndex(currentIndex)
            muzo_state = PlayQueueMessage(devUuid, PlayQueueMessage.PlayQueueMessageType.CurrentIndex, currentIndex)
        }
        if (muzo_state != null) {
            // MenuSlideModel gets at most one play-queue notification per call, built from
            // whichever of the two keys was handled last.
            MenuSlideModel.getInstance().notifyPlayQueueChanged(muzo_state)
        }
        // The info value is decoded with PlayUriEncoder before JSON parsing. A missing or
        // unparseable value gives a null bean, and the whole event block is skipped.
        var info = PlayUriEncoder.decode(lastChanges["info"])
        var bpn = JsonUtils.fromJson(info, PlayQueueNotifyBean::class.java)
        if (bpn != null) {
            // Event types are matched ignoring case. notifyType is set for every source, but it is
            // only sent when a branch also sets accountStatusInfo. jalsaLin, Rhapsody, AldiLife
            // and Deezer post a MessageItem instead, and Veltabex notifies its own observable.
            if ("logout".equals(bpn.getEventType(), ignoreCase = true)) {
                notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                // Source names are matched exactly here. This is unlike the online section further
                // down, which uses case-sensitive substring tests.
                when (bpn.getSource()) {
                    "ElmeTec" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                        // The local ElmeTec user info is cleared first, and only then is the
                        // manager's account read as the logout notification's payload.
                        AudioSettings.clearUserInfo(oDeviceItem.devStatus?.uuid)
                        accountStatusInfo = LPMSElmeTecManager.getInstance().getAccount()
                    }
                    "jalsaLin" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                        ExplicitContentSetting.clearUserData(oDeviceItem.devStatus?.uuid)
                        // The logout is reported as a LoginStatusMessage with loggedIn false. It
                        // is posted to MessageCenter after the event block, and no account-status
                        // observer is called.
                        messageItem = MessageItem(MessageType.Type_jalsaLin_Login_Status)
                        var jalsaLinLoginStatus = LoginStatusMessage()
                        jalsaLinLoginStatus.loggedIn = false
                        messageItem.setMessage(jalsaLinLoginStatus)
                    }
                    "Rhapsody" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                        RhapsodyAccount.clearAccount(oDeviceItem.devStatus?.uuid)
                        messageItem = MessageItem(MessageType.Type_Torraria_Login_Status)
                        var torrariaLoginStatus = LoginStatusMessage()
                        torrariaLoginStatus.loggedIn = false
                        messageItem.setMessage(torrariaLoginStatus)
                    }
                    "AldiLife" -> {
                        // AldiLife clears the same RhapsodyAccount store as Rhapsody but posts its
                        // own message type.
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                        RhapsodyAccount.clearAccount(oDeviceItem.devStatus?.uuid)
                        messageItem = MessageItem(MessageType.Type_AldiLife_Login_Status)
                        var aldiLoginStatus = LoginStatusMessage()
                        aldiLoginStatus.loggedIn = false
                        messageItem.setMessage(aldiLoginStatus)
                    }
                    "Veltabex" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                        AuthUrlBuilder.clearAuth(oDeviceItem.devStatus?.uuid)
                        // When logout() started this Veltabex logout, the flag is reset and the
                        // method returns here. No login-status notification is sent, and the rest
                        // of this push's map (such as online or userinfo) is not processed. A
                        // later logout push with the flag already false notifies normally.
                        if (FragVeltabexBase.ignoreLoginStatus) {
                            FragVeltabexBase.ignoreLoginStatus = false
                            return
                        }
                        val veltabexMessageItem = VeltabexMessageItem(VeltabexMessageType.Type_Login_Status)
                        var veltabexLoginStatus = DataItem()
                        veltabexLoginStatus.bLogin = false
                        veltabexMessageItem.setMessage(veltabexLoginStatus)
                        // Veltabex reports through its own observable right away, not through the
                        // MessageItem posted after the block.
                        VeltabexObervableInstaller.me().notifyVeltabexStatus(veltabexMessageItem)
                    }
                    "Tidal" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                        TidalSession.clearSession(oDeviceItem.devStatus?.uuid)
                        // As with the other account-based sources, clearing comes before
                        // getAccount, whose result becomes the LOGOUT notification payload.
                        accountStatusInfo = LPMSTidalManager.getInstance().getAccount()
                    }
                    "Deezer" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                        AccountManager.getInstance().setDeezerUserInfo(null)
                        messageItem = MessageItem(MessageType.Type_Deezer_Login_Status)
                        var deezerLoginStatus = LoginStatusMessage()
                        deezerLoginStatus.loggedIn = false
                        messageItem.setMessage(deezerLoginStatus)
                    }
                    "Deezer2" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                        DeezerSession.clearUserData(oDeviceItem.devStatus?.uuid)
                        accountStatusInfo = LPMSDeezerManager.getAccount()
                    }
                    "newTuneIn" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                        TuneInTokenManager.clearUserInfo(oDeviceItem.devStatus?.uuid)
                        accountStatusInfo = LPMSTuneInManager.getInstance().getAccount()
                    }
                    "SoundCloud" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                        SoundCloudTokenManager.clearUserInfo(oDeviceItem.devStatus?.uuid)
                        accountStatusInfo = LPMSSoundCloudManager.getAccount()
                    }
                    "IxsaVex" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                        IxsaVexAccountStore.clearUserData(oDeviceItem.devStatus?.uuid)
                        accountStatusInfo = LPMSIxsaVexManager.getInstance().getAccount()
                    }
                    "Prime" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                        // The device-side Prime logout is requested through the DLNA helper with a
                        // null callback, whether or not Prime is enabled. Local data is cleared
                        // and an account notification is sent only when AppConfig.enablePrime is
                        // true.
                        DlnaServiceProviderPool.getInstance().getDlnaHelper(devUuid)?.logout("Prime", null)
                        if (AppConfig.enablePrime) {
                            DeviceCacheUtil.clearUserData(oDeviceItem.devStatus?.uuid)
                            accountStatusInfo = AppDatabase.getInstance().getAccount()
                        }
                    }
                }
            } else if ("accountChange".equals(bpn.getEventType(), ignoreCase = true)) {
                notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                when (bpn.getSource()) {
                    "newTuneIn" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                        // A change is reported only if the pushed and stored user names are both
                        // non-empty and differ. For example, pushed "a" with stored "b" sends the
                        // stored account with MUSIC_SOURCE_ACCOUNT_CHANGE, while pushed "a" with
                        // stored "" sends nothing.
                        var tuneInUserInfo = bpn.getRealPayload(TuneInUserInfo::class.java)
                        if (tuneInUserInfo != null) {
                            var tuneInAccount = LPMSTuneInManager.getInstance().getAccount()
                            if (!TextUtils.isEmpty(tuneInUserInfo.getUserName()) && !TextUtils.isEmpty(tuneInAccount.getUserName())) {
                                if (!TextUtils.equals(tuneInUserInfo.getUserName(), tuneInAccount.getUserName())) {
                                    notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                                    accountStatusInfo = LPMSTuneInManager.getInstance().getAccount()
                                }
                            }
                        }
                    }
                    "Veltabex" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                        var veltabexUserInfo = JsonUtils.fromJson(bpn.getPayload(), VeltabexUserInfo::class.java)
                        if (veltabexUserInfo != null) {
                            // Worked cases: a token "t" with stored id "" returns at once; token
                            // "t" with pushed and stored id both "u1" returns as well. Token "t"
                            // with pushed "u2" against stored "u1", or an empty token, notifies
                            // bLogin true. A payload that does not parse notifies nothing.
                            if (!TextUtils.isEmpty(veltabexUserInfo.getAccessToken())
                                    && (TextUtils.isEmpty(VeltabexApi.getAccount().getUserId())
                                    || TextUtils.equals(veltabexUserInfo.getUserId(), VeltabexApi.getAccount().getUserId()))) {
                                return
                            }
                            val veltabexMessageItem = VeltabexMessageItem(VeltabexMessageType.Type_Login_Status)
                            var veltabexLoginStatus = DataItem()
                            veltabexLoginStatus.bLogin = true
                            veltabexMessageItem.setMessage(veltabexLoginStatus)
                            VeltabexObervableInstaller.me().notifyVeltabexStatus(veltabexMessageItem)
                        }
                    }
                    "Tidal" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                        // All three conditions must hold for a change: a non-empty pushed token, a
                        // non-empty stored user id, and a different id. The pushed id goes through
                        // toString first, so a pushed 42 and a stored "42" count as the same user.
                        var tidalUserInfo = bpn.getRealPayload(TidalUserInfo::class.java)
                        if (tidalUserInfo != null) {
                            if (!TextUtils.isEmpty(tidalUserInfo.getAccessToken())) {
                                if (!TextUtils.isEmpty(LPMSTidalManager.getInstance().getAccount().getUserId())) {
                                    if (!TextUtils.equals(tidalUserInfo.getUserId()?.toString(), LPMSTidalManager.getInstance().getAccount().getUserId())) {
                                        accountStatusInfo = LPMSTidalManager.getInstance().getAccount()
                                    }
                                }
                            }
                        }
                    }
                    "Deezer" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                        // The older Deezer payload is parsed by DeezerAuth.parseUserInfo. On an
                        // empty token or a different stored user, the posted message carries
                        // loggedIn true and the raw payload string.
                        var deezerUserInfo = DeezerAuth.parseUserInfo(bpn.getPayload())
                        if (deezerUserInfo != null) {
                            if (!TextUtils.isEmpty(deezerUserInfo.access_token)
                                    && (TextUtils.isEmpty(DeezerApi.getAccount().getUserId())
                                    || TextUtils.equals(deezerUserInfo.user_name, DeezerApi.getAccount().getUserId()))) {
                                // Same early exit as Veltabex: a token for an unknown or same stored
                                // user ends the method with nothing posted. The pushed user_name
                                // is compared with the stored user id.
                                return
                            }
                            messageItem = MessageItem(MessageType.Type_Deezer_Login_Status)
                            var deezerLoginStatus = LoginStatusMessage()
                            deezerLoginStatus.loggedIn = true
                            deezerLoginStatus.payload = bpn.getPayload()
                            messageItem.setMessage(deezerLoginStatus)
                        }
                    }
                    "ElmeTec" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                        // ElmeTec compares the pushed user name, not a user id, with the stored
                        // user id. The stored account is sent only when the pushed token and the
                        // stored id are both non-empty.
                        var calmUserInfo = bpn.getRealPayload(ElmeTecUserInfo::class.java)
                        if (calmUserInfo != null) {
                            if (!TextUtils.isEmpty(calmUserInfo.getAccessToken())) {
                                if (!TextUtils.isEmpty(LPMSElmeTecManager.getInstance().getAccount().getUserId())) {
                                    if (!TextUtils.equals(calmUserInfo.getUserName(), LPMSElmeTecManager.getInstance().getAccount().getUserId())) {
                                        accountStatusInfo = LPMSElmeTecManager.getInstance().getAccount()
                                    }
                                }
                            }
                        }
                    }
                    "SoundCloud" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                        // Follows the same three-step test as Tidal: a non-empty token, a
                        // non-empty stored id, and differing ids, before the stored account is
                        // sent as a change.
                        var soundCloudUserInfo = bpn.getRealPayload(SoundCloudUserInfo::class.java)
                        if (soundCloudUserInfo != null) {
                            if (!TextUtils.isEmpty(soundCloudUserInfo.getAccessToken())) {
                                if (!TextUtils.isEmpty(LPMSSoundCloudManager.getAccount().getUserId())) {
                                    if (!TextUtils.equals(soundCloudUserInfo.getUserId(), LPMSSoundCloudManager.getAccount().getUserId())) {
                                        accountStatusInfo = LPMSSoundCloudManager.getAccount()
                                    }
                                }
                            }
                        }
                    }
                    "IxsaVex" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                        // The same three-step test applies. Only a switch to a different user id
                        // produces an account notification; a repeat login by the same user sends
                        // nothing.
                        var ixsaVexUserInfo = bpn.getRealPayload(IxsaVexUserInfo::class.java)
                        if (ixsaVexUserInfo != null) {
                            if (!TextUtils.isEmpty(ixsaVexUserInfo.getAccessToken())) {
                                if (!TextUtils.isEmpty(LPMSIxsaVexManager.getInstance().getAccount().getUserId())) {
                                    if (!TextUtils.equals(ixsaVexUserInfo.getUserId(), LPMSIxsaVexManager.getInstance().getAccount().getUserId())) {
                                        accountStatusInfo = LPMSIxsaVexManager.getInstance().getAccount()
                                    }
                                }
                            }
                        }
                    }
                    "jalsaLin" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                        // Nothing is posted when JalsaLinRequestAction has no current account.
                        // Otherwise a non-empty session id for an unnamed or same-named stored
                        // user returns early, and every other case posts loggedIn true.
                        var jalsaLinUserInfo = JsonUtils.fromJson(bpn.getPayload(), JalsaLinUserInfo::class.java)
                        if (jalsaLinUserInfo != null) {
                            var ihearRadioAccount = JalsaLinRequestAction.getCurrentAccount()
                            if (ihearRadioAccount != null) {
                                if (!TextUtils.isEmpty(jalsaLinUserInfo.getSessionId())
                                        && (TextUtils.isEmpty(ihearRadioAccount.getUserName())
                                        || TextUtils.equals(jalsaLinUserInfo.getUserName(), ihearRadioAccount.getUserName()))) {
                                    return
                                }
                                messageItem = MessageItem(MessageType.Type_jalsaLin_Login_Status)
                                var jalsaLinLoginStatus = LoginStatusMessage()
                                jalsaLinLoginStatus.loggedIn = true
                                messageItem.setMessage(jalsaLinLoginStatus)
                            }
                        }
                    }
                    "Deezer2" -> {
                        notifyType = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                        var deezerUserInfo = bpn.getRealPayload(DeezerUserInfo::class.java)
                        if (deezerUserInfo != null) {
                            // Deezer2 has no token check: a non-empty pushed user id that differs
                            // from the non-empty stored id is what counts as a switch.
                            if (!TextUtils.isEmpty(deezerUserInfo.getUserId())) {
                                if (!TextUtils.isEmpty(LPMSDeezerManager.getAccount().getUserId())) {
                                    if (!TextUtils.equals(deezerUserInfo.getUserId(), LPMSDeezerManager.getAccount().getUserId())) {
                                        accountStatusInfo = LPMSDeezerManager.getAccount()
                                    }
                                }
                            }
                        }
                    }
                }
            } else if ("exception".equals(bpn.getEventType(), ignoreCase = true)) {
                // Only a parsed PlayQueueExceptionBean is handled. Tidal errors are reshaped into
                // NewTidalPlayErrorInfo with status set to the error code, subStatus to the sub
                // error code (0 when exceptionInfo is null), and userMessage to the error
                // description. Other sources are shown only when their module is exactly "imuzop".
                var playQueueExceptionBean = bpn.getRealPayload(PlayQueueExceptionBean::class.java)
                if (playQueueExceptionBean != null) {
                    if (playQueueExceptionBean.getSource() == "Tidal") {
                        var newTidalPlayErrorInfo = NewTidalPlayErrorInfo()
                        newTidalPlayErrorInfo.setErrorType(playQueueExceptionBean.getExceptionType())
                        var playLoadBean = NewTidalPlayErrorInfo.PlayLoadBean()
                        playLoadBean.setStatus(playQueueExceptionBean.getErrorCode())
                        playLoadBean.setSubStatus(playQueueExceptionBean.getExceptionInfo()?.getSubErrorCode() ?: 0)
                        playLoadBean.setUserMessage(playQueueExceptionBean.getExceptionInfo()?.getErrorDescription())
                        newTidalPlayErrorInfo.setPlayLoad(playLoadBean)
                        TidalHelper.showPlayError(newTidalPlayErrorInfo)
                    } else if ("imuzop" == playQueueExceptionBean.getExceptionModule()) {
                        var errorMessage: String?
                        var statusCode = playQueueExceptionBean.getErrorCode()
                        // Worked cases: 404 picks the not-found text, and 503 picks the
                        // internal-error text because 500 <= 503 < 600. 402 or 600 falls through
                        // to the unexpected-error text.
                        errorMessage = if (statusCode == 400) {
                            ResourceUtils.getString(
                                    "NewContent_Bad_Request__Please_send_us_feedback_to_assist_in_resolving_this_issue_"
                            )
                        } else if (statusCode == 401) {
                            ResourceUtils.getString(
                                    "NewContent_Unauthorized__Please_send_us_feedback_to_assist_in_resolving_this_issue_"
                            )
                        } else if (statusCode == 404) {
                            ResourceUtils.getString(
                                    "NewContent_Not_Found__The_requested_track_is_currently_unavailable_"
                            )
                        } else if (statusCode >= 500 && statusCode < 600) {
                            ResourceUtils.getString(
                                    "NewContent_Internal_Error__Something_went_wrong_on_the_music_service_s_end_"
                            )
                        } else {
                            ResourceUtils.getString(
                                    "NewContent_Unexpected_Error__Something_went_wrong__please_send_us_feedback_to_assist_in_resolving_this_issue__"
                            )
                        }
                        // The toast shows the numeric code, a space and the chosen text, for
                        // example "401 " followed by the unauthorized message.
                        ToastUtils.showToast(
                                AppContext.context,
                                "${playQueueExceptionBean.getErrorCode()} $errorMessage"
                        )
                    }
                }
            }
        }
        // The event block's MessageItem is posted only after the whole block has run, so an early
        // return in any branch means nothing is posted.
        if (messageItem != null) {
            MessageCenter.getInstance().post(messageItem)
        }
        // notifyType is LOGOUT or CHANGE, taken from the event type whose branch set
        // accountStatusInfo. The payload is that account as JSON, tagged with the device's status
        // uuid.
        if (accountStatusInfo != null) {
            LPDeviceObserverManager.getInstance().notifyAccountStatusObserver(LPNotification.NotifiyBuilder().setType(notifyType).setPayload(JsonUtils.toJson(accountStatusInfo)).setUuid(oDeviceItem.devStatus.uuid).build())
        }
        // The online section runs only when both online and the decoded userinfo exist, and only
        // for WAApplication's current device; a push from another device returns here. obj and
        // type gather one account notification that is sent at the end. type stays LOGOUT unless a
        // user switch sets it to CHANGE.
        var source = lastChanges["online"]
        if (source != null) {
            var userinfo = PlayUriEncoder.decode(lastChanges["userinfo"])
            if (userinfo != null) {
                val currentDeviceUUID = WAApplication.instance.currentDevice?.uuid
                if (devUuid != currentDeviceUUID) {
                    return
                }
                var obj: LPAccount? = null
                var type: LPNotificationType? = LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                // Sources are tested with case-sensitive contains checks in this order, and the
                // first match wins. So "Deezer2" and lowercase "deezer" reach different branches,
                // and a source matching none of the tests does nothing.
                if (source.contains("tidal")) {
                    // Tidal posts its login-status message before deciding on an account
                    // notification. The raw userinfo is the payload, and loggedIn is false when
                    // userinfo contains "logout".
                    messageItem = MessageItem(MessageType.Type_Tidal_Login_Status)
                    var tidalLoginStatus = LoginStatusMessage()
                    tidalLoginStatus.loggedIn = if (userinfo.contains("logout")) false else true
                    tidalLoginStatus.payload = userinfo
                    messageItem.setMessage(tidalLoginStatus)
                    MessageCenter.getInstance().post(messageItem)
                    if (userinfo.contains("logout")) {
                        TidalSession.clearSession(oDeviceItem.devStatus?.uuid)
                        obj = LPMSTidalManager.getInstance().getAccount()
                    } else {
                        var tidalUserInfo = JsonUtils.fromJson(userinfo, TidalUserInfo::class.java)
                        if (tidalUserInfo != null) {
                            if (!TextUtils.isEmpty(tidalUserInfo.getAccessToken())) {
                                if (!TextUtils.isEmpty(LPMSTidalManager.getInstance().getAccount().getUserId())) {
                                    if (!TextUtils.equals(tidalUserInfo.getUserId()?.toString(), LPMSTidalManager.getInstance().getAccount().getUserId())) {
                                        obj = LPMSTidalManager.getInstance().getAccount()
                                        type = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                                    }
                                }
                            }
                        }
                    }
                    // When no account notification is due, userinfo is tried as a
                    // NewTidalPlayErrorInfo and shown if it parses. That covers a login by the
                    // same user, an empty token, or a payload that is not user info.
                    if (obj == null) {
                        var newTidalPlayErrorInfo = JsonUtils.fromJson(userinfo, NewTidalPlayErrorInfo::class.java)
                        if (newTidalPlayErrorInfo != null) {
                            TidalHelper.showPlayError(newTidalPlayErrorInfo)
                        }
                    }
                } else if (source.contains("ZentaliaSpotify")) {
                    var spotifyBean = JsonUtils.fromJson(userinfo, SpotifyUserinfoBean::class.java)
                    if (spotifyBean != null) {
                        var userId = spotifyBean.getUserid()
                        // Only the user id is saved through SpotifyService; no notification is
                        // sent.
                        SpotifyService.saveUserId(userId)
                    }
                } else if (source.contains("ixsavex")) {
                    // This branch tests for logout by exact equality with "logout", while the
                    // ElmeTec, SoundCloud and Deezer2 branches test whether userinfo contains it.
                    if ("logout" != userinfo) {
                        var ixsaVexUserInfo = JsonUtils.fromJson(userinfo, IxsaVexUserInfo::class.java)
                        if (ixsaVexUserInfo != null) {
                            if (!TextUtils.isEmpty(ixsaVexUserInfo.getAccessToken())) {
                                if (!TextUtils.isEmpty(LPMSIxsaVexManager.getInstance().getAccount().getUserId())) {
                                    if (!TextUtils.equals(ixsaVexUserInfo.getUserId(), LPMSIxsaVexManager.getInstance().getAccount().getUserId())) {
                                        obj = LPMSIxsaVexManager.getInstance().getAccount()
                                        type = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                                    }
                                }
                            }
                        }
                        // Without a user switch, the raw userinfo is passed through to data
                        // observers tagged as IxsaVex.
                        if (obj == null) {
                            var lpmsNotifyBase = LPMSNotifyBase()
                            lpmsNotifyBase.setSource("IxsaVex")
                            lpmsNotifyBase.setPayload(userinfo)
                            LPDeviceObserverManager.getInstance().notifyDataObserver(LPNotification.NotifiyBuilder().setType(LPNotificationType.PASSTHROUGH_MESSAGE_CHANGED).setPayload(JsonUtils.toJson(lpmsNotifyBase)).build())
                        }
                    } else {
                        // A logout clears the local store and sends the stored account with the
                        // default LOGOUT type.
                        IxsaVexAccountStore.clearUserData(oDeviceItem.devStatus?.uuid)
                        obj = LPMSIxsaVexManager.getInstance().getAccount()
                    }
                } else if (source.contains("ElmeTec")) {
                    if (!userinfo.contains("logout")) {
                        var ixsaVexUserInfo = JsonUtils.fromJson(userinfo, ElmeTecUserInfo::class.java)
                        if (ixsaVexUserInfo != null) {
                            if (!TextUtils.isEmpty(ixsaVexUserInfo.getAccessToken())) {
                                if (!TextUtils.isEmpty(LPMSElmeTecManager.getInstance().getAccount().getUserId())) {
                                    if (!TextUtils.equals(ixsaVexUserInfo.getUserName(), LPMSElmeTecManager.getInstance().getAccount().getUserId())) {
                                        obj = LPMSElmeTecManager.getInstance().getAccount()
                                        type = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                                    }
                                }
                            }
                        }
                        // Tagged as ElmeTec. The pushed user name is checked against the stored
                        // user id.
                        if (obj == null) {
                            var lpmsNotifyBase = LPMSNotifyBase()
                            lpmsNotifyBase.setSource("ElmeTec")
                            lpmsNotifyBase.setPayload(userinfo)
                            LPDeviceObserverManager.getInstance().notifyDataObserver(LPNotification.NotifiyBuilder().setType(LPNotificationType.PASSTHROUGH_MESSAGE_CHANGED).setPayload(JsonUtils.toJson(lpmsNotifyBase)).build())
                        }
                    } else {
                        // ElmeTec logout works like IxsaVex, except that any userinfo containing
                        // "logout" counts as one.
                        AudioSettings.clearUserInfo(oDeviceItem.devStatus?.uuid)
                        obj = LPMSElmeTecManager.getInstance().getAccount()
                    }
                } else if (source.contains("SoundCloud")) {
                    if (!userinfo.contains("logout")) {
                        // The same switch test is used as in the event block. Without a switch the
                        // raw userinfo is passed through to data observers tagged SoundCloud.
                        var soundCloudUserInfo = JsonUtils.fromJson(userinfo, SoundCloudUserInfo::class.java)
                        if (soundCloudUserInfo != null) {
                            if (!TextUtils.isEmpty(soundCloudUserInfo.getAccessToken())) {
                                if (!TextUtils.isEmpty(LPMSSoundCloudManager.getAccount().getUserId())) {
                                    if (!TextUtils.equals(soundCloudUserInfo.getUserId(), LPMSSoundCloudManager.getAccount().getUserId())) {
                                        obj = LPMSSoundCloudManager.getAccount()
                                        type = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                                    }
                                }
                            }
                        }
                        if (obj == null) {
                            var lpmsNotifyBase = LPMSNotifyBase()
                            lpmsNotifyBase.setSource("SoundCloud")
                            lpmsNotifyBase.setPayload(userinfo)
                            LPDeviceObserverManager.getInstance().notifyDataObserver(LPNotification.NotifiyBuilder().setType(LPNotificationType.PASSTHROUGH_MESSAGE_CHANGED).setPayload(JsonUtils.toJson(lpmsNotifyBase)).build())
                        }
                    } else {
                        SoundCloudTokenManager.clearUserInfo(oDeviceItem.devStatus?.uuid)
                        obj = LPMSSoundCloudManager.getAccount()
                    }
                } else if (source.contains("jalsalin")) {
                    // jalsalin posts loggedIn true whenever userinfo is not exactly "logout" and
                    // the early return does not fire. That includes userinfo that does not parse
                    // and a missing current account.
                    messageItem = MessageItem(MessageType.Type_jalsaLin_Login_Status)
                    var jalsaLinLoginStatus = LoginStatusMessage()
                    if ("logout" == userinfo) {
                        ExplicitContentSetting.clearUserData(oDeviceItem.devStatus?.uuid)
                        jalsaLinLoginStatus.loggedIn = false
                    } else {
                        var jalsaLinUserInfo = JsonUtils.fromJson(userinfo, JalsaLinUserInfo::class.java)
                        if (jalsaLinUserInfo != null) {
                            var jalsaLinAccount = JalsaLinRequestAction.getCurrentAccount()
                            if (jalsaLinAccount != null) {
                                if (!TextUtils.isEmpty(jalsaLinUserInfo.getSessionId())
                                        && (TextUtils.isEmpty(jalsaLinAccount.getUserName())
                                        || TextUtils.equals(jalsaLinUserInfo.getUserName(), jalsaLinAccount.getUserName()))) {
                                    return
                                }
                            }
                        }
                        jalsaLinLoginStatus.loggedIn = true
                    }
                    messageItem.setMessage(jalsaLinLoginStatus)
                    MessageCenter.getInstance().post(messageItem)
                } else if (source.contains("rhapsody")) {
                    // Only two exact userinfo values are handled; any other value posts nothing.
                    if ("logout" == userinfo) {
                        RhapsodyAccount.clearAccount(oDeviceItem.devStatus?.uuid)
                        messageItem = MessageItem(MessageType.Type_Torraria_Login_Status)
                        var torrariaLoginStatus = LoginStatusMessage()
                        torrariaLoginStatus.loggedIn = false
                        messageItem.setMessage(torrariaLoginStatus)
                        MessageCenter.getInstance().post(messageItem)
                    } else if ("account is in use in another location." == userinfo) {
                        Logger2.error("MUZO-UI", "Rhapsody account is in use in another location.")
                        // The in-use message is posted without a login-status payload, and the
                        // stored account is not cleared.
                        messageItem = MessageItem(MessageType.Type_Torraria_Account_Is_In_Use_In_Another_Location)
                        MessageCenter.getInstance().post(messageItem)
                    }
                } else if (source.contains("aldilife")) {
                    messageItem = MessageItem(MessageType.Type_AldiLife_Login_Status)
                    var aldiLoginStatus = LoginStatusMessage()
                    // Any userinfo other than exactly "logout" counts as logged in. No account
                    // store is touched for this source.
                    aldiLoginStatus.loggedIn = if ("logout" == userinfo) false else true
                    messageItem.setMessage(aldiLoginStatus)
                    MessageCenter.getInstance().post(messageItem)
                } else if (source.contains("Deezer2")) {
                    if (!userinfo.contains("logout")) {
                        // This mirrors the event-block Deezer2 test, and adds a passthrough tagged
                        // Deezer2 when no user switch is found.
                        var deezerUserInfo = JsonUtils.fromJson(userinfo, DeezerUserInfo::class.java)
                        if (deezerUserInfo != null) {
                            if (!TextUtils.isEmpty(deezerUserInfo.getUserId())) {
                                if (!TextUtils.isEmpty(LPMSDeezerManager.getAccount().getUserId())) {
                                    if (!TextUtils.equals(deezerUserInfo.getUserId(), LPMSDeezerManager.getAccount().getUserId())) {
                                        obj = LPMSDeezerManager.getAccount()
                                        type = LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE
                                    }
                                }
                            }
                        }
                        if (obj == null) {
                            var lpmsNotifyBase = LPMSNotifyBase()
                            lpmsNotifyBase.setSource("Deezer2")
                            lpmsNotifyBase.setPayload(userinfo)
                            LPDeviceObserverManager.getInstance().notifyDataObserver(LPNotification.NotifiyBuilder().setType(LPNotificationType.PASSTHROUGH_MESSAGE_CHANGED).setPayload(JsonUtils.toJson(lpmsNotifyBase)).build())
                        }
                    } else {
                        DeezerSession.clearUserData(oDeviceItem.devStatus.uuid)
                        obj = LPMSDeezerManager.getAccount()
                    }
                } else if (source.contains("deezer")) {
                    messageItem = MessageItem(MessageType.Type_Deezer_Login_Status)
                    var deezerLoginStatus = LoginStatusMessage()
                    if ("logout" == userinfo) {
                        AccountManager.getInstance().setDeezerUserInfo(null)
                        deezerLoginStatus.loggedIn = false
                    } else {
                        // If parsing fails, loggedIn is never set and keeps LoginStatusMessage's
                        // default. The raw userinfo is still attached and posted.
                        var deezerUserInfo = DeezerAuth.parseUserInfo(userinfo)
                        if (deezerUserInfo != null) {
                            if (!TextUtils.isEmpty(deezerUserInfo.access_token)
                                    && (TextUtils.isEmpty(DeezerApi.getAccount().getUserId())
                                    || TextUtils.equals(deezerUserInfo.user_name, DeezerApi.getAccount().getUserId()))) {
                                return
                            }
                            deezerLoginStatus.loggedIn = true
                        }
                        deezerLoginStatus.payload = userinfo
                    }
                    messageItem.setMessage(deezerLoginStatus)
                    MessageCenter.getInstance().post(messageItem)
                } else if (source.contains("veltabex")) {
                    val veltabexMessageItem = VeltabexMessageItem(VeltabexMessageType.Type_Login_Status)
                    var veltabexLoginStatus = DataItem()
                    // This follows the Veltabex logout event above, including the one-shot
                    // ignoreLoginStatus check that returns without notifying.
                    if ("logout" == userinfo) {
                        AuthUrlBuilder.clearAuth(oDeviceItem.devStatus?.uuid)
                        if (FragVeltabexBase.ignoreLoginStatus) {
                            FragVeltabexBase.ignoreLoginStatus = false
                            return
                        }
                        veltabexLoginStatus.bLogin = false
                    } else {
                        var veltabexUserInfo = JsonUtils.fromJson(userinfo, VeltabexUserInfo::class.java)
                        if (veltabexUserInfo != null) {
                            // A login by the same or an unknown stored user returns here. A
                            // payload that does not parse leaves bLogin unset, and the status item
                            // is still notified.
                            if (!TextUtils.isEmpty(veltabexUserInfo.getAccessToken())
                                    && (TextUtils.isEmpty(VeltabexApi.getAccount().getUserId())
                                    || TextUtils.equals(veltabexUserInfo.getUserId(), VeltabexApi.getAccount().getUserId()))) {
                                return
                            }
                            veltabexLoginStatus.bLogin = true
                        }
                    }
                    veltabexMessageItem.setMessage(veltabexLoginStatus)
                    VeltabexObervableInstaller.me().notifyVeltabexStatus(veltabexMessageItem)
                } else if (source.contains("primemusic")) {
                    // A non-logout payload is passed through, tagged Prime, only when Prime is
                    // enabled; otherwise it is dropped.
                    if ("logout" != userinfo) {
                        if (AppConfig.enablePrime) {
                            var lpmsNotifyBase = LPMSNotifyBase()
                            lpmsNotifyBase.setSource("Prime")
                            lpmsNotifyBase.setPayload(userinfo)
                            LPDeviceObserverManager.getInstance().notifyDataObserver(LPNotification.NotifiyBuilder().setType(LPNotificationType.PASSTHROUGH_MESSAGE_CHANGED).setPayload(JsonUtils.toJson(lpmsNotifyBase)).build())
                        }
                    } else {
                        // The device-side logout runs with a null callback in all cases. Local
                        // clearing and the LOGOUT account notification both depend on
                        // AppConfig.enablePrime.
                        var primeMusicService = DlnaServiceProviderPool.getInstance().getDlnaHelper(devUuid)
                        primeMusicService?.logout("Prime", null)
                        if (AppConfig.enablePrime) {
                            DeviceCacheUtil.clearUserData(oDeviceItem.devStatus?.uuid)
                            obj = AppDatabase.getInstance().getAccount()
                        }
                    }
                } else if (source.contains("tunein")) {
                    // A userinfo containing "logout" clears the stored TuneIn info and sends
                    // LOGOUT. An exact "207" is passed through to data observers tagged newTuneIn.
                    // Any other value only reaches the refresh-token step below.
                    if (userinfo.contains("logout")) {
                        TuneInTokenManager.clearUserInfo(oDeviceItem.devStatus?.uuid)
                        obj = LPMSTuneInManager.getInstance().getAccount()
                    } else if ("207" == userinfo) {
                        var lpmsNotifyBase = LPMSNotifyBase()
                        lpmsNotifyBase.setSource("newTuneIn")
                        lpmsNotifyBase.setPayload(userinfo)
                        LPDeviceObserverManager.getInstance().notifyDataObserver(LPNotification.NotifiyBuilder().setType(LPNotificationType.PASSTHROUGH_MESSAGE_CHANGED).setPayload(JsonUtils.toJson(lpmsNotifyBase)).build())
                    }
                    // This runs whatever the check above decided. Any userinfo containing
                    // refresh_token, with AppConfig.enableTuneInRefresh on, updates the stored
                    // TuneIn user info, starting from a new TuneInUserInfo when none is stored.
                    if (userinfo.contains("refresh_token") && AppConfig.enableTuneInRefresh) {
                        var tuneInUserInfo = JsonUtils.fromJson(userinfo, TuneInUserInfo::class.java)
                        if (tuneInUserInfo != null) {
                            var newTuneInUserInfo: TuneInUserInfo? = TuneInTokenManager.getUserInfo()
                            if (newTuneInUserInfo == null) {
                                newTuneInUserInfo = TuneInUserInfo()
                            }
                            // Both tokens are passed through ToastUtils.encrypt with the device's
                            // status uuid and AppContext.encryptKey before saving; the expiry is
                            // copied as it arrived.
                            newTuneInUserInfo.setAccessToken(ToastUtils.encrypt(oDeviceItem.devStatus?.uuid, tuneInUserInfo.getAccessToken(), AppContext.encryptKey))
                            newTuneInUserInfo.setRefreshToken(ToastUtils.encrypt(oDeviceItem.devStatus?.uuid, tuneInUserInfo.getRefreshToken(), AppContext.encryptKey))
                            newTuneInUserInfo.setExpires(tuneInUserInfo.getExpires())
                            TuneInTokenManager.saveUserInfo(newTuneInUserInfo)
                        }
                    }
                }
                // At most one account notification is sent for the online section, in the same
                // shape as the event block's, with type LOGOUT or CHANGE.
                if (obj != null) {
                    LPDeviceObserverManager.getInstance()
                        .notifyAccountStatusObserver(
                            LPNotification.NotifiyBuilder()
                                .setType(type)
                                .setPayload(JsonUtils.toJson(obj))
                                .setUuid(oDeviceItem.devStatus.uuid)
                                .build()
                        )
                }
            }
        }
    }

    fun onDeviceReady(oDeviceItem: DeviceItem?) {
        // Posts an LPMSNotification of type 10 and refreshes the Alexa account before any
        // stream-service work starts.
        NotificationCenter.getInstance().post(LPMSNotification.builder().type(10).build())
        AlexaAccountService.refreshAccount(oDeviceItem, null)
        // With basic info enabled and a service provider available, one loadBasicUserInfo call
        // replaces the per-service fan-out. The return after starting it keeps refreshAllServices
        // from also running. If either condition fails, every service is refreshed.
        if (isBasicInfoEnabled(oDeviceItem)) {
            var service = WAApplication.instance.getOrCreateServiceProvider(oDeviceItem)
            if (service != null) {
                service.loadBasicUserInfo(object : ResultCallback<Map<*, *>?> {
                    override fun onFailure(arg0: Throwable?) {
                        Logger2.info("LPMDPKit", "getBasicUserInfo  onFailure: " + arg0?.getLocalizedMessage())
                        refreshAllServices(oDeviceItem)
                    }

                    override fun onSuccess(arg0: Map<*, *>?) {
                        if (arg0 != null) {
                            // Expects the JSON text of a BasicUserInfo under the map key "Result".
                            // Each stream-service entry goes to logoutService when isNotLogin is
                            // true and to refreshService otherwise, so its id must match those
                            // exact names. A non-null BasicUserInfo returns here even when
                            // streamServices is null, and then no fallback refresh runs.
                            var result = arg0["Result"]
                            if (result != null) {
                                Logger2.info("LPMDPKit", "getBasicUserInfo: result = $result")
                                var basicUserInfo = JsonUtils.fromJson(result.toString(), BasicUserInfo::class.java)
                                if (basicUserInfo != null) {
                                    basicUserInfo.streamServices?.let {
                                        for (info in it) {
                                            if (info.isNotLogin()) logoutService(oDeviceItem, info.id) else refreshService(oDeviceItem, info.id)
                                        }
                                    }
                                    return
                                }
                            }
                        }
                        // Any missing piece (null map, no Result, unparseable JSON) calls
                        // onFailure directly, which logs the message and falls back to
                        // refreshAllServices.
                        onFailure(Exception("null result"))
                    }
                })
                return
            }
        }
        refreshAllServices(oDeviceItem)
    }

    fun getStreamServiceConfig(source: String, ResultCallback: StringResultCallback?): Unit {
        // The device depends on AppContext.useSelectedDevice and may be null.
        var oDeviceItem = if (AppContext.useSelectedDevice) WAApplication.instance.selectedDevice else WAApplication.instance.currentDevice
        var apiUtil = HttpApiBase.forItem(oDeviceItem)
        // For example, source "Tidal" gives the item URL followed by getStreamServiceConfig:Tidal,
        // sent as a GET.
        val baseUrl = HttpApiBase.buildItemUrl(oDeviceItem) + "getStreamServiceConfig:$source"
        Logger2.info("LPMDPKit", "getStreamServiceConfig url = ${baseUrl}")
        apiUtil.getAsync(baseUrl, object : ResponseCallback() {
            override fun onFailure(arg0: Exception?) {
                ResultCallback?.onError(arg0)
                Logger2.info("LPMDPKit", "getStreamServiceConfig result = ${arg0?.message}")
            }

            override fun onSuccess(arg0: Any?) {
                if (arg0 is ApiResponse) {
                    Logger2.info("LPMDPKit", "getStreamServiceConfig result = ${arg0.body}")
                    ResultCallback?.onSuccess(arg0.body)
                    return
                }
                // A success whose value is not an ApiResponse is rerouted to onFailure, carrying
                // its toString, so the caller sees onError rather than onSuccess.
                onFailure(Exception(arg0?.toString()))
            }
        })
    }

    fun setStreamServiceConfig(source: String, autoplay: Boolean, ResultCallback: StringResultCallback?): Unit {
        var oDeviceItem = if (AppContext.useSelectedDevice) WAApplication.instance.selectedDevice else WAApplication.instance.currentDevice
        var apiUtil = HttpApiBase.forItem(oDeviceItem)
        val baseUrl = BTCommandUrls.buildRequestUrl(oDeviceItem)
        // replace removes every "?" in the request URL, not only the first one.
        val replaceUrl = baseUrl.replace("?", "", false)
        Logger2.info("LPMDPKit", "setStreamServiceConfig url = ${replaceUrl}")
        // The JSON of a StreamServiceConfig holding the source and an autoplay flag becomes the
        // text body: "command=setStreamServiceConfig:" followed by that JSON.
        var config = StreamServiceConfig()
        config.setSource(source)
        val payload = StreamServiceConfig.PayloadDTO()
        payload.setAutoplay(autoplay)
        config.setPayload(payload)
        val body = JsonUtils.toJson(config)
        Logger2.info("LPMDPKit", "setStreamServiceConfig body = ${body}")
        val command = String.format("command=setStreamServiceConfig:${body}")
        apiUtil.postTextWithHeaders(replaceUrl, object : ResponseCallback() {
            override fun onFailure(arg0: Exception?) {
                ResultCallback?.onError(arg0)
                Logger2.info("LPMDPKit", "setStreamServiceConfig result = ${arg0?.message}")
            }

            // As with the getter, only an ApiResponse counts as success, and its body is passed to
            // the callback as is.
            override fun onSuccess(arg0: Any?) {
                if (arg0 is ApiResponse) {
                    Logger2.info("LPMDPKit", "setStreamServiceConfig result = ${arg0.body}")
                    ResultCallback?.onSuccess(arg0.body)
                    return
                }
                onFailure(Exception(arg0?.toString()))
            }
        }, null, command)
    }

    /** logout for callers that take only success or failure. */
    fun logout(oDeviceItem: DeviceItem?, source: String, callback: callback.CompletionCallback) {
        logout(oDeviceItem, source, object : ResultCallback<Any?> {
            // Success data is dropped, and a Throwable that is not an Exception is wrapped in a
            // new Exception before it reaches the caller.
            override fun onSuccess(data: Any?) = callback.onSuccess()
            override fun onError(error: Throwable?) = callback.onError(error as? Exception ?: Exception(error))
        })
    }

    fun logout(oDeviceItem: DeviceItem?, source: String, ResultCallback: ResultCallback<Any?>?) {
        // Source names are compared exactly and case-sensitively. Each path reports to the
        // callback exactly once, except when the callback is null.
        if ("newTuneIn".equals(source)) {
            // newTuneIn needs two steps in order: the TuneIn manager logout, then the device
            // logout through the DLNA helper. The local token is cleared only after both succeed.
            // A missing helper or a failure at either step ends in onError.
            LPMSTuneInManager.getInstance().logout(object : LogoutListener {
                override fun onSuccess() {
                    var pService = DlnaServiceProviderPool.getInstance().getDlnaHelper(oDeviceItem?.uuid)
                    if (pService != null) {
                        pService.logout("newTuneIn", object : ResultCallback<Map<*, *>?> {
                            override fun onSuccess(result: Map<*, *>?) {
                                var uuid = oDeviceItem?.devStatus?.uuid
                                TuneInTokenManager.clearUserInfo(uuid)
                                ResultCallback?.onSuccess(null)
                            }
                            override fun onFailure(error: Throwable?) {
                                ResultCallback?.onError(Exception(error))
                            }
                        })
                        return
                    }
                    ResultCallback?.onError(Exception("Logout error"))
                }

                override fun onError() {
                    ResultCallback?.onError(Exception("Logout error"))
                }
            })
            return
        } else if ("Pandora".equals(source)) {
            // Pandora logs out on the device first and clears PandoraAccountStore only on success;
            // that store is not keyed by device uuid.
            var pService = DlnaServiceProviderPool.getInstance().getDlnaHelper(oDeviceItem?.uuid)
            if (pService != null) {
                pService.logout("Pandora", object : ResultCallback<Map<*, *>?> {
                    override fun onSuccess(result: Map<*, *>?) {
                        PandoraAccountStore.clearUserInfo()
                        ResultCallback?.onSuccess(null)
                    }

                    override fun onFailure(error: Throwable?) {
                        ResultCallback?.onError(Exception(error))
                    }
                })
                return
            }
            ResultCallback?.onError(Exception("Logout error"))
            return
        } else {
            // 标记本次 Veltabex 登出由本端发起，随后收到的登出推送不再通知界面
            if ("Veltabex".equals(source)) {
                // This is set before the request so that the logout push arriving from the device
                // is swallowed by handleDeviceChanges. For that reason every failure path below
                // resets it, or the next real Veltabex logout push would go unreported.
                FragVeltabexBase.ignoreLoginStatus = true
            }
            var pService = DlnaServiceProviderPool.getInstance().getDlnaHelper(oDeviceItem?.uuid)
            if (pService != null) {
                pService.logout(source, object : ResultCallback<Map<*, *>?> {
                    // Local cleanup runs only after the device reports success. Veltabex and any
                    // source not listed here get only the success callback; Veltabex's auth is
                    // cleared when its logout push reaches handleDeviceChanges.
                    override fun onSuccess(result: Map<*, *>?) {
                        if ("ZentaliaSpotify".equals(source)) {
                            SpotifyAuth.logout()
                        } else if ("ElmeTec".equals(source)) {
                            AudioSettings.clearUserInfo(oDeviceItem?.devStatus?.uuid)
                        } else if ("Tidal".equals(source)) {
                            TidalSession.clearSession(oDeviceItem?.devStatus?.uuid)
                        } else if ("Prime".equals(source)) {
                            DeviceCacheUtil.clearUserData(oDeviceItem?.devStatus?.uuid)
                        } else if ("IxsaVex".equals(source)) {
                            IxsaVexAccountStore.clearUserData(oDeviceItem?.devStatus?.uuid)
                        } else if ("SoundCloud".equals(source)) {
                            SoundCloudTokenManager.clearUserInfo(oDeviceItem?.devStatus?.uuid)
                        } else if ("Deezer2".equals(source)) {
                            DeezerSession.clearUserData(oDeviceItem?.devStatus?.uuid)
                        } else if ("Pandora2".equals(source)) {
                            AccountStore.clearUserInfo(oDeviceItem?.devStatus?.uuid)
                        }
                        ResultCallback?.onSuccess(null)
                    }

                    override fun onFailure(error: Throwable?) {
                        if ("Veltabex".equals(source)) FragVeltabexBase.ignoreLoginStatus = false
                        ResultCallback?.onError(Exception(error))
                    }
                })
                return
            }
            if ("Veltabex".equals(source)) FragVeltabexBase.ignoreLoginStatus = false
            ResultCallback?.onError(Exception("Logout error"))
        }
    }

    /** 基础用户信息批量查询当前未启用 */
    fun isBasicInfoEnabled(oDeviceItem: DeviceItem?): Boolean {
        return false
    }

    /** 判断播放项是否与专辑信息中的歌曲为同一首 */
    fun isSameTrack(currentTrackService: String?, playItem: LPPlayItem?, info: AlbumInfo?): Boolean {
        return try {
            // TextUtils.equals treats two nulls as equal. So a null service with a null playItem
            // and a null info passes all three checks and returns true. For example, service
            // "Tidal" with track name "Song" and id "42" matching the info's source type, title
            // and real song id gives true, and any single mismatch gives false.
            TextUtils.equals(currentTrackService, info?.getSourceType())
                    && TextUtils.equals(playItem?.getTrackName(), info?.getTitle())
                    && TextUtils.equals(playItem?.getTrackId(), info?.getRealSongId())
        } catch (e: Exception) {
            // An exception thrown by any getter is printed and reported as false rather than
            // passed on.
            e.printStackTrace()
            false
        }
    }

    fun hasAlbumTitle(): Boolean {
        // True only when the current device, its devInfoExt, the album info and the title all
        // exist and the title is non-empty.
        return WAApplication.instance.currentDevice?.devInfoExt?.albumInfo?.title?.isNotEmpty() == true
    }

    fun isLoggedInSource(account: LPAccount?): Boolean {
        // A null account or any source other than those listed returns false. Deezer2 is always
        // true, while Veltabex and Tidal depend on a non-empty quality setting.
        return when (account?.getSource()) {
            "Deezer2" -> true
            "Veltabex" -> {
                // An empty quality string from VeltabexHelper counts as not logged in.
                VeltabexHelper.getRequestQuality().isNotEmpty()
            }
            "Tidal" -> {
                !ToastUtils.isEmpty(LPMSTidalManager.getInstance().getQualityName())
            }
            else -> false
        }
    }

    fun hasSubErrorCode(e: Throwable?): Boolean {
        // Parses the throwable's localized message as LPMSLoginException JSON. A null throwable, a
        // message that is not that JSON, or a missing exceptionInfo gives 0. For example, a
        // subErrorCode of 3 gives true, while 0 or a negative value gives false.
        val exceptionInfo = JsonUtils.fromJson(e?.localizedMessage, LPMSLoginException::class.java)?.exception?.exceptionInfo
        return (exceptionInfo?.subErrorCode ?: 0) > 0
    }

    /** 传入版本不低于 1.2 时返回 false，否则判断设备的流媒体服务能力版本是否不低于传入版本 */
    fun isServiceVersionAtLeast(version: String): Boolean {
        // Worked cases: version "1.1" with a device capability version of "1.3" gives true, and
        // with "1.0" gives false. Passing "1.2" or "2.0" returns false before the device is read.
        // No device, or no capability version, also gives false.
        if (Version(version).isAtLeast("1.2")) return false
        val oDeviceItem = if (AppContext.useSelectedDevice) WAApplication.instance.selectedDevice else WAApplication.instance.currentDevice
        return oDeviceItem?.servicesCapability?.version?.let { Version(it).isAtLeast(version) } == true
    }

}
