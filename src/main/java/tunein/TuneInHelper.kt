package tunein

import android.text.TextUtils
import callback.ResultCallback
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.zentalia.linkplaytuneinsdk.bean.TuneInUserInfo
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.LogUtils
import lp.callback.StringCallback
import tuneinstore.TuneInTokenManager

/**
 * The TuneIn account of a speaker: asks the speaker who is signed in to TuneIn and keeps it for
 * the TuneIn pages.
 */
object TuneInHelper {

    /**
     * The user is stored (tokens as the speaker hands them over) under the speaker's uuid. A speaker
     * without a TuneIn user reports through onProgress, one with a user through onSuccess.
     */
    fun fetchUserInfo(item: DeviceItem?, callback: StringCallback?) {
        val service = WAApplication.instance.getOrCreateServiceProvider(item)
        if (service == null) {
            callback?.onFailure(Exception("null service provider"))
            return
        }
        service.getUserInfo("newTuneIn", object : ResultCallback<Map<String, Any?>?> {
            override fun onSuccess(data: Map<String, Any?>?) {
                val result = data?.get("Result")
                LogUtils.debug("LPMSTuneInUI", "getUserInfo: result = $result")
                val userInfo = JsonUtils.fromJson(result?.toString(), TuneInUserInfo::class.java)
                if (userInfo == null) {
                    onFailure(Exception("null result"))
                    return
                }
                userInfo.setUUID(item?.devStatus?.uuid)
                TuneInTokenManager.saveUserInfo(userInfo)
                if (TextUtils.isEmpty(userInfo.getAccessToken())) {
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
}
