/*
 * Turns jalsaLin play items into LPPlayMusicList playlists and routes a chosen item to the
 * JalsaLinRequestAction call that plays it or fetches its stream, branching on the item's concrete
 * class. Items arrive as LPiHeartPlayItem and are unwrapped with convertToRealItem before
 * dispatch. Items that need a custom station create it first, and PlayCallback then plays the
 * returned station id. The user-info path asks the device's service provider for stored login
 * data, then saves it through ExplicitContentSetting, either at once or after fetchLocationConfig
 * enriches it. addToPlayQueue sends the first item of a built playlist to the playback queue and
 * opens the play-control panel.
 */
package iheart

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.net.retry.ApiResponse
import app.net.retry.HttpClient2
import app.net.retry.ResponseCallback
import app.resources3.ResourceUtils
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.DeviceItem
import com.galsaza.model.newiheartradio.JalsaLinUserInfo
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.view.pagesmsccontent.FragMenuContentCT
import settings.ExplicitContentSetting
import app.playitem.CustomRadioItem
import app.playitem.EpisodeItem
import app.playitem.FavoriteItem
import app.playitem.ForYouItem
import app.playitem.IHeartStationItem
import app.playitem.LiveRadioItem
import app.playitem.RecentItem
import app.playitem.SearchArtistItem
import app.playitem.SearchPodcastItem
import app.playitem.SearchSongItem
import app.playitem.SearchStationItem
import callback.ResultCallback
import lp.callback.StringCallback
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import v4.AppContext
import java.util.Locale
import java.net.URLEncoder

/**
 * Holds no fields, so each call works only on its arguments and the shared helpers it calls.
 */
object JalsaLinHelper {
    /**
     * Returns null for a null or empty list. Elements of any class other than the eleven listed
     * are skipped without error, so the result can be shorter than the input or empty: two
     * LiveRadioItems and one String give a two-item list.
     */
    fun createStationList(list : List<Any>?) : LPPlayMusicList?{
        if (list.isNullOrEmpty()) return null
        val playList = LPPlayMusicList()
        playList.account = JalsaLinRequestAction.getJalsaLinAccount()
        val header = LPPlayHeader()
        header.headTitle="jalsaLin My Stations"
        header.mediaSource=  "jalsaLin"
        // createPlayList sets the same header type and media source, so both kinds of playlist are
        // tagged alike.
        header.headType = 4
        playList.header=header
        val items = ArrayList<LPPlayItem>()
        list.forEach {
            when(it) {
                is CustomRadioItem -> items.add(it.toPlayItem())
                is EpisodeItem -> items.add(it.toPlayItem())
                is FavoriteItem -> items.add(it.toPlayItem())
                is ForYouItem -> items.add(it.toPlayItem())
                is IHeartStationItem -> items.add(it.toPlayItem())
                is LiveRadioItem -> items.add(it.toPlayItem())
                is RecentItem -> items.add(it.toPlayItem())
                is SearchStationItem -> items.add(it.toPlayItem())
                is SearchArtistItem -> items.add(it.toPlayItem())
                is SearchPodcastItem -> items.add(it.toPlayItem())
                is SearchSongItem -> items.add(it.toPlayItem())
            }
        }
        playList.list=items
        return playList
    }
    /**
     * Wraps one ready-made item in a single-entry playlist titled with its trackName. A null item
     * gives null.
     */
    fun createPlayList(itemInfo : LPPlayItem?) : LPPlayMusicList? {
        if (itemInfo == null) return null
        val playList = LPPlayMusicList()
        playList.account = JalsaLinRequestAction.getJalsaLinAccount()
        val header = LPPlayHeader()
        header.headTitle=itemInfo.trackName
        header.mediaSource=  "jalsaLin"
        header.headType = 4
        playList.list=listOf(itemInfo)
        playList.header=header
        return playList
    }
    /**
     * A null item, or one that convertToRealItem cannot convert, returns without invoking the
     * callback. EpisodeItem, IHeartStationItem and SearchPodcastItem have no branch here and fall
     * to the "no type error" failure, even though createStationList accepts them.
     */
    fun playItem(itemInfo : LPiHeartPlayItem?,callback : ResponseCallback?) {
        if (itemInfo == null) return
        val item = itemInfo.convertToRealItem() ?: return
        when(item) {
            is SearchStationItem ->  JalsaLinRequestAction.playLiveStation(item.stationId,callback)
            is SearchArtistItem -> JalsaLinRequestAction.createCustomStation(item.artistId,null,null,PlayCallback(callback))
            is SearchSongItem -> JalsaLinRequestAction.createCustomStation(item.artistId,null,null,PlayCallback(callback))
            is FavoriteItem ->  {
                // This is a substring test, so any sourceType containing "LR" counts. A null
                // sourceType goes to playStation with a null type.
                if (item.sourceType?.contains("LR") == true) {
                    JalsaLinRequestAction.playLiveStation(item.libraryId,callback)
                }else{
                    JalsaLinRequestAction.playStation(item.sourceType,item.libraryId,callback)
                }
            }
            is RecentItem -> {
                // Same test as for favorites, but it reads searchType instead of sourceType.
                if (item.searchType?.contains("LR") == true) {
                    JalsaLinRequestAction.playLiveStation(item.libraryId,callback)
                }else{
                    JalsaLinRequestAction.playStation(item.searchType,item.libraryId,callback)
                }
            }
            is LiveRadioItem ->  JalsaLinRequestAction.playLiveStation(item.trackId,callback)
            is ForYouItem -> { when {
                 // Uppercasing with Locale.ROOT makes the test case-insensitive and independent of
                 // the device locale, so "live" and "LiveStation" both match. A null type takes
                 // the custom-station branch.
                 item.type?.uppercase(Locale.ROOT)?.contains("LIVE") == true -> JalsaLinRequestAction.playLiveStation(item.trackId,callback)
                 else -> JalsaLinRequestAction.createCustomStation(item.trackId,null,null, PlayCallback(callback))
             }
            }
            is CustomRadioItem -> JalsaLinRequestAction.createCustomStation(item.trackId,null,null, PlayCallback(callback))
            else -> callback?.onFailure(Exception("no type error"))
        }
    }
    // Plays the custom station whose id comes back in the response body.
    class PlayCallback constructor(private val callback: ResponseCallback?) : ResponseCallback() {
        /**
         * Forwards the error unchanged, including null.
         */
        override fun onFailure(e: Exception?) {
            callback?.onFailure(e)
        }

        override fun onSuccess(obj: Any?) {
            // The response body is used as the new station id. A non-ApiResponse object or an
            // empty or null body goes through this class's onFailure, so the wrapped callback
            // still gets an answer.
            if (obj is ApiResponse && !obj.body.isNullOrEmpty()) JalsaLinRequestAction.playStation("CR",obj.body,callback) else {
                onFailure(Exception("failed"))
            }
        }

    }
    /**
     * Mirrors playItem but requests a stream instead of starting playback. Live items pass "LR"
     * with their own id. Custom items pass "CR" with an id from findArtistId. Favorite and Recent
     * items pass their stored type. A null or unconvertible item returns without a callback.
     */
    fun fetchStreamUrl(itemInfo : LPiHeartPlayItem?,callback: ResponseCallback?) {
        if (itemInfo == null) return
        val item = itemInfo.convertToRealItem() ?: return
        when(item){
            is SearchStationItem -> JalsaLinRequestAction.getStationStream("LR",item.stationId,callback)
            is SearchArtistItem -> JalsaLinRequestAction.getStationStream("CR",findArtistId(item.artistId),callback)
            is SearchSongItem -> JalsaLinRequestAction.getStationStream("CR",findArtistId(item.artistId),callback)
            is FavoriteItem -> JalsaLinRequestAction.getStationStream(item.sourceType,item.libraryId,callback)
            is RecentItem -> JalsaLinRequestAction.getStationStream(item.searchType,item.libraryId,callback)
            is LiveRadioItem ->  JalsaLinRequestAction.getStationStream("LR",item.trackId,callback)
            is ForYouItem ->  { when {
                    // Uses the same LIVE test as playItem, so both paths classify a ForYouItem the
                    // same way.
                    item.type?.uppercase(Locale.ROOT)?.contains("LIVE") == true -> JalsaLinRequestAction.getStationStream("LR",item.trackId,callback)
                    else -> JalsaLinRequestAction.getStationStream("CR",findArtistId(item.trackId),callback)
                }
            }
            is CustomRadioItem -> JalsaLinRequestAction.getStationStream("CR",findArtistId(item.trackId) ,callback)
            else -> callback?.onFailure(Exception("no type error"))
        }
    }
    // Returns the library id of the favorite artist station for the given artist, or "" if there is none.
    private fun findArtistId(artistId:String): String {
        // Fetches the favorite list on every lookup. A null list or null entries are skipped, and
        // the first entry whose searchType contains ARTIST in any case and whose artistId matches
        // exactly wins.
        JalsaLinRequestAction.getFavoriteStations("")?.forEach {
            if(it?.searchType?.uppercase(Locale.ROOT)?.contains("ARTIST") == true && artistId == it.artistId) return it.libraryId
        }
        return ""
    }
    /**
     * Null becomes an empty string before form encoding, so a missing field sends an empty value
     * rather than "null". For example, "a b@c" is sent as "a+b%40c".
     */
    private fun encodeParam(value: Any?): String = URLEncoder.encode(value?.toString().orEmpty(), "UTF-8")
    /**
     * Mutates info in place with the server's countryCode, apiUrl and hostName, then saves it. A
     * request failure also saves info as it was and calls onSuccess(""), so this method never
     * calls callback.onFailure.
     */
    fun fetchLocationConfig(info : JalsaLinUserInfo?, callback : StringCallback?) {
        val requestUrl = "https://global.api.iheart.com/api/v3/locationConfig?email=${encodeParam(info?.userName)}&countryCode=${encodeParam(info?.country)}&hostname=speaker.appliance.example&version=1.0.0&X-IHR-Profile-ID=${encodeParam(info?.profileId)}&X-IHR-Session-ID=${encodeParam(info?.sessionId)}"
        // Logs only the part before "?", which keeps the email and profile and session ids out of
        // the log.
        Logger2.log("jalsaLin", "getLocationConfig requestUrl = ${requestUrl.substringBefore("?")}")
        HttpClient2.getInstance().getAsyncWithHeaders(JalsaLinRequestAction.getRequestHeaders(), requestUrl, object : ResponseCallback() {
            override fun onFailure(e: Exception) {
                Logger2.log("jalsaLin", "getLocationConfig onFailure = ${e.message}")
                ExplicitContentSetting.saveUserInfo(info)
                callback?.onSuccess("")
            }

            override fun onSuccess(obj: Any?) {
                // A non-ApiResponse object skips parsing but still reaches the save and success
                // report below.
                if (obj is ApiResponse) {
                    val result = obj.body
                    Logger2.log("jalsaLin", "getLocationConfig result = $result")
                    try {
                        // Malformed JSON throws JSONException, which is caught below. Fields
                        // assigned before the error stay changed: if countryCode parses but
                        // "config" is not an object, only country is updated.
                        val jsonObject = JSONObject(result)
                        if (jsonObject.has("countryCode")) {
                            info?.country = jsonObject.getString("countryCode")
                        }
                        if (jsonObject.has("config")) {
                            val config = jsonObject.getJSONObject("config")
                            if (config.has("apiUrl")) {
                                info?.apiUrl = config.getString("apiUrl")
                            }
                            if (config.has("hostName")) {
                                info?.hostName = config.getString("hostName")
                            }
                        }
                    }catch (e : JSONException) {
                        e.printStackTrace()
                    }
                }
                // Runs after every parse outcome, so the user info is saved even when the body was
                // unusable.
                ExplicitContentSetting.saveUserInfo(info)
                callback?.onSuccess("")
            }
        })
    }
    /**
     * Outcomes: a missing provider calls onFailure; "not login" clears the device's saved info and
     * calls onProgress rather than onSuccess; "action timeout" calls onFailure; any other message
     * saves the info and ends in onSuccess. isShowToast only controls the toast shown for the
     * timeout case.
     */
    fun fetchUserInfo(item : DeviceItem?,callback : StringCallback?,isShowToast:Boolean) {
        val service = WAApplication.instance.getOrCreateServiceProvider(item)
        if (service == null) {
            callback?.onFailure(Exception("null service provider"))
            return
        }
        service.getUserInfo("jalsaLin", object : ResultCallback<Map<*, *>?> {
            override fun onFailure(error: Throwable?) {
                Logger2.log(
                    "jalsaLin",
                    "getUserInfo  onFailure: ${error?.localizedMessage}"
                )
                callback?.onFailure(Exception(error?.localizedMessage))
            }

            override fun onSuccess(extra: Map<*, *>?) {
                // A null map or a missing "Result" key leaves result null, which leads to the
                // "null result" failure.
                val result =
                    if (extra != null) extra["Result"] else null
                if (result != null) {
                    Logger2.log("LPMSIHeartRadio", "getUserInfo: result = $result")
                    val userInfo = JsonUtils.fromJson(result.toString(), JalsaLinUserInfo::class.java)
                    if (userInfo != null) {
                        // Both message checks are exact and case-sensitive, so a message such as
                        // "Not Login" falls to the else branch.
                        when {
                            "not login".equals(userInfo.msg, ignoreCase = false) -> {
                                ExplicitContentSetting.clearUserInfo(
                                    item?.devStatus?.uuid
                                )
                                callback?.onProgress("")
                            }
                            "action timeout".equals(userInfo.msg, ignoreCase = false)-> {
                                if (isShowToast) ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Speaker_is_busy__please_try_again_"))
                                callback?.onFailure(Exception(userInfo.msg))

                            }
                            else -> {
                                // Tags the info with this device's uuid. A null device or status
                                // leaves it null.
                                userInfo.setUUID(item?.devStatus?.uuid)
                                // Devices with an empty jalsalin_new status save the decrypted
                                // info at once. Others first enrich it with country, apiUrl and
                                // hostName from the location config.
                                if (item?.devStatus?.jalsalin_new.isNullOrEmpty()) {
                                    ExplicitContentSetting.saveUserInfo(userInfo.decrypt())
                                    callback?.onSuccess("")
                                }else fetchLocationConfig(userInfo.decrypt(),callback)
                            }
                        }
                        // Stops here after a handled message, so the "null result" failure below
                        // is reached only when parsing produced nothing.
                        return
                    }
                }
                // Goes through this object's own onFailure, so the error is logged as well as
                // forwarded.
                onFailure(Exception("null result"))
            }

        })
    }
    /**
     * Acts only when the first entry is an LPiHeartPlayItem and does nothing otherwise. Later
     * entries are ignored.
     */
    fun addToPlayQueue(context: Activity?,list : LPPlayMusicList?)  {
        val item = list?.list?.firstOrNull() as? LPiHeartPlayItem ?: return
        val currentTrackItem = SourceItemBase().apply {
            Name = item.trackName
            Source = "jalsaLin"
            SearchUrl = item.trackUrl
            isRadio = item.isRadio
            Quality = "0"
            hasMedia = false
        }
        // Queues the single source with one empty AlbumInfo and starts at index 0.
        PlaybackQueueHelper.playSourceList(currentTrackItem, listOf(AlbumInfo()), 0)
        // The context is cast to FragmentActivity before the panel is expanded. The play control
        // is shown only after that.
        FragMenuContentCT.setPanelExpanded(context as FragmentActivity?, true)
        FragMenuContentCT.showTuneInPlayControl(context)
    }
}
