/*
 * Signs a device into the Rhapsody stream service and prepares the app for it, and turns Rhapsody
 * items and playlists into playback queues. Login goes through the device's service provider, and
 * on a token connectService fetches the user info, saves it and switches the Rhapsody fragment and
 * adapter modes on. The caller's listener only succeeds after both async callbacks succeed. The
 * device is picked from AppContext.useSelectedDevice for both login and the version check.
 * buildSearchUrl and openPlayList build queue URLs or TorrariaSourceItem entries for
 * PlaylistPlayer and PlaybackQueueHelper.
 */
package app.rhapsody2

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import login.LoginListener
import lp.callback.StringCallback
import v4.AppContext
import callback.ResultCallback
import playlist.PlaylistPlayer
import app.veltabex.VeltabexPlayerConfig
import app.resources3.ResourceUtils
import app.rhapsody.adapters.BaseRhapsodyAdapter
import com.g00fy2.versioncompare.Version
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayItem
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.DeviceItem
import com.galsaza.model.rhapsody.TorrariaSourceItem
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo
import com.galsaza.model.rhapsody.RhapsodyUserInfo
import com.galsaza.model.rhapsody.Tracks
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.view.pagesmsccontent.FragMenuContentCT
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase
import logging.Logger2
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import app.rhapsody.TorrariaUrls
import app.rhapsody.RhapsodyAccount
import app.rhapsody.RhapsodyService

object RhapsodyController {
    fun loginToService(
        userId: String?,
        password: String?,
        token: String?,
        callback: LoginListener?
    ) {
        // the selected device in device mode, else the current device
        val dev = if (AppContext.useSelectedDevice) {
            WAApplication.instance.selectedDevice
        } else WAApplication.instance.currentDevice
        // A null dev skips the login and reports "null device" to the callback.
        dev?.run {
            val sp = WAApplication.instance.getOrCreateServiceProvider(this)
            // The response map's "Result" entry carries the user info as JSON, which is parsed
            // into RhapsodyUserInfo.
            sp.loginService(RhapsodyService.sourceName, userId, password, token, object : ResultCallback<Map<String?, Any?>?> {
                override fun onFailure(throwable: Throwable?) {
                    Logger2.e("LPMSRhapsody", "deviceLogin  onFailure: ${throwable?.localizedMessage}")
                    ToastUtils2.shortToast(
                        AppContext.context,
                        ResourceUtils.getString(
                            WAApplication.instance,
                            0,
                            "torraria_Login_failed"
                        )
                    )
                    callback?.onError(Exception(throwable))
                }

                override fun onSuccess(map: Map<String?, Any?>?) {
                    val result = map?.get("Result")
                    if (result != null) {
                        Logger2.e("LPMSRhapsody", "deviceLogin: result = $result")
                        val userInfo =
                            JsonUtils.fromJson(result.toString(), RhapsodyUserInfo::class.java)
                        // Only a non-empty access token moves on to connectService; a missing
                        // result, an unparsable one or an empty token falls through to the failure
                        // call below.
                        if (userInfo != null && userInfo.accessToken?.isNotEmpty() == true) {
                            connectService(dev, RhapsodyService.sourceName, object : StringCallback {
                                override fun onFailure(exception: Exception?) {
                                    ToastUtils2.shortToast(
                                        AppContext.context,
                                        ResourceUtils.getString(
                                            WAApplication.instance,
                                            0,
                                            "torraria_Login_failed"
                                        )
                                    )
                                    callback?.onError(exception)
                                }

                                // connectService reports onProgress when the saved user info has
                                // no token, so here that counts as a failed login.
                                override fun onProgress(s: String?) {
                                    ToastUtils2.shortToast(
                                        AppContext.context,
                                        ResourceUtils.getString(
                                            WAApplication.instance,
                                            0,
                                            "torraria_Login_failed"
                                        )
                                    )
                                    callback?.onError(Exception("login error"))
                                }

                                override fun onSuccess(s: String?) {
                                    callback?.onSuccess()
                                }
                            })
                            // Returning skips the failure call that follows, which would otherwise
                            // report an error after connectService was started.
                            return
                        }
                    }
                    // Calling its own onFailure shows the same toast and passes the wrapped
                    // exception to callback.onError.
                    onFailure(Exception("deviceLogin error null result..."))
                }
            })
        }?:callback?.onError(Exception("null device"))
    }

    /**
     * Only Torraria items whose real item is Tracks produce a queue URL. Every other item yields an
     * empty string.
     */
    fun buildSearchUrl(queueContext: SourceItemBase?, item: LPPlayItem): String {
        if (item is TorrariaPlayItem) {
            val track = item.convertToRealItem() as? Tracks
            track?.run {
                // The single track is wrapped as one album info labelled "Rhapsody", and
                // PlaylistPlayer builds the queue URL against queueContext.
                return PlaylistPlayer.buildQueueUrl(
                    queueContext,
                    arrayListOf<AlbumInfo>(RhapsodyAlbumInfo.convert(this, "Rhapsody"))
                )
            }
        }
        return ""
    }

    fun connectService(
        device: DeviceItem?,
        uid: String?,
        callback: StringCallback?
    ) {
        // The base URL is cleared and both the fragment and the adapter switch to Rhapsody mode
        // before any user info is requested.
        TorrariaUrls.baseUrl = ""
        FragRhapsodyBase.setRhapsodyMode(true)
        BaseRhapsodyAdapter.setRhapsodyMode(true)
        device.let {
            val sp = WAApplication.instance.getOrCreateServiceProvider(it)
            if (sp != null) {
                // loginToService passes the source name as uid, so the user info is looked up for
                // that source.
                sp.getUserInfo(uid, object : ResultCallback<Map<String?, Any?>?> {
                    override fun onFailure(throwable: Throwable?) {
                        Logger2.e("LPMSRhapsody", "getVeltabexUserInfo  onFailure: ${throwable?.localizedMessage}")
                        callback?.onFailure(Exception(throwable?.localizedMessage))
                    }

                    override fun onSuccess(map: Map<String?, Any?>?) {
                        val result = map?.get("Result")
                        if (result != null) {
                            Logger2.e("LPMSRhapsody", "getUserInfo: result = $result")
                            val userInfo =
                                JsonUtils.fromJson(result.toString(), RhapsodyUserInfo::class.java)
                            if (userInfo != null) {
                                // Stamping the device uuid and the source before saving links the
                                // stored account to that device and source.
                                userInfo.setUUID(it?.devStatus?.uuid)
                                userInfo.source = uid
                                RhapsodyAccount.saveUserInfo(userInfo)
                                // A token gives onSuccess with the token and then starts a
                                // favorite-tracks request; without one, onProgress("") tells the
                                // caller that the lookup worked but there is no login.
                                if (userInfo.accessToken?.isNotEmpty() == true) {
                                    callback?.onSuccess(userInfo.accessToken)
                                    RhapsodyService.getFavoriteTracks(
                                        "",
                                        999,
                                        0,
                                        null,
                                        false
                                    )
                                } else {
                                    callback?.onProgress("")
                                }
                                // Returning here skips the "null result" failure below.
                                return
                            }
                        }
                        onFailure(Exception("null result"))
                    }
                })
            }else{
                callback?.onFailure(Exception("null service provider"))
            }
        }
    }

    fun isRhapsodyV11Supported(): Boolean {
        // No device means Rhapsody 1.1 is treated as unsupported.
        val selectedDevice = (if (AppContext.useSelectedDevice) WAApplication.instance.selectedDevice else WAApplication.instance.currentDevice) ?: return false
        return selectedDevice.servicesCapability
            ?.getStreamServiceVersion("Rhapsody")?.let {
                // Example: a reported version "1.1.0" passes and "1.0.9" fails; a missing
                // capability or version gives false.
                Version(it).isAtLeast("1.1")
            } ?: return false
    }


    //play playlist from playlists
    fun openPlayList(fragment: Activity?, selectedPlaylist: LPPlayMusicList?) {
        selectedPlaylist ?: return
        val header = selectedPlaylist.header ?: return
        var collection: SourceItemBase? = null
        var index = 0
        // Source always comes from the header; the name, the search URL and the start index depend
        // on the header type.
        collection = TorrariaSourceItem().apply {
            Source = header.mediaSource
            // header type 4 (other than "torraria top tracks") plays a station built from the first track
            if ((header.headType != 4 || "torraria top tracks" == header.headTitle)) {
                // The index passed on is one more than the list's own index, so 0 becomes 1, in
                // line with the 1 used for stations.
                index = selectedPlaylist.index + 1
                Name = header.headTitle
                SearchUrl = header.searchUrl
            } else {
                // An empty list leaves Name and SearchUrl unset while the index is still 1.
                selectedPlaylist.list.firstOrNull()?.run {
                    Name = "$trackName Station"
                    // The station URL is made by putting the first track's trackId into the radio
                    // URL template.
                    SearchUrl = String.format(TorrariaUrls.getPLAY_TRACK_RADIO_URL(), trackId)
                }
                index = 1
            }
            // Quality is the current player quality level as a string.
            Quality = "" + VeltabexPlayerConfig.getInstance().qualityLevel
        }
        PlaybackQueueHelper.playSourceIndex(collection, index)
        // fragment must be a FragmentActivity or null, because of this cast; the panel is expanded
        // after playback starts.
        FragMenuContentCT.setPanelExpanded(fragment as FragmentActivity?, true)
        FragMenuContentCT.showTuneInPlayControl(fragment)
    }
}
