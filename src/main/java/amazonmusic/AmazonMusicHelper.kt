package amazonmusic

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import api.AmazonApi
import cache.DeviceCacheUtil
import callback.ResultCallback
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.AudioPro.R
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem
import com.zentalia.lpmsamazonmusicui.page.FragAMIndex
import com.google.gson.Gson
import lp.callback.StringCallback

/**
 * The "Prime" (Amazon Music) login of a speaker: the speaker's user is cached under its uuid in
 * DeviceCacheUtil. onSuccess when a user is signed in, onProgress when none is, onFailure on error.
 */
object AmazonMusicHelper {

    fun fetchUserInfo(item: DeviceItem?, callback: StringCallback?) {
        val service = WAApplication.instance.getOrCreateServiceProvider(item)
        if (service == null) {
            callback?.onFailure(Exception("null service provider"))
            return
        }
        service.getUserInfo("Prime", object : ResultCallback<Map<String, Any?>?> {
            override fun onSuccess(data: Map<String, Any?>?) {
                val result = data?.get("Result")?.toString()
                val userInfo = try {
                    Gson().fromJson(result, DeviceCacheUtil.AmazonUserInfo::class.java)
                } catch (e: RuntimeException) {
                    null
                }
                if (userInfo == null) {
                    onFailure(Exception("null result"))
                    return
                }
                DeviceCacheUtil.saveAmazonUserInfo(item?.devStatus?.uuid, userInfo)
                if (TextUtils.isEmpty(userInfo.accessToken)) {
                    callback?.onProgress("")
                } else {
                    callback?.onSuccess("")
                }
            }

            override fun onFailure(error: Throwable?) {
                callback?.onFailure(Exception(error?.localizedMessage))
            }
        })
    }

    /** Opens the album page (or with artist, the artist page) of the track with this id on the activity. */
    fun openTrackPage(activity: FragmentActivity?, trackId: String?, artist: Boolean) {
        if (activity == null || trackId.isNullOrEmpty()) return
        val item = AmazonPlayItem()
        item.itemType = if (artist) 3 else 2
        item.trackUrl = AmazonApi.BASE_URL + "tracks/" + trackId + if (artist) "/artists" else "/albums"
        FragmentNavigator.addFragment(activity, FragAMIndex().apply { setStartItem(item) }, R.id.vfrag, true, true)
    }
}
