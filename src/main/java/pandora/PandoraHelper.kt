package pandora

import android.text.TextUtils
import callback.ResultCallback
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.zentalia.lpmdpkit.utils.JsonUtils
import app.pandora.PandoraAccountStore
import com.zentalia.lpmspandora.bean.PandoraUserInfo
import lp.callback.StringCallback

/**
 * The Pandora login of a speaker, as the speaker reports it; the user is kept in PandoraAccountStore. onSuccess when a user is signed in, onProgress when none is, onFailure on error.
 */
object PandoraHelper {

    fun fetchUserInfo(item: DeviceItem?, callback: StringCallback?) {
        val service = WAApplication.instance.getOrCreateServiceProvider(item)
        if (service == null) {
            callback?.onFailure(Exception("null service provider"))
            return
        }
        service.getUserInfo("Pandora", object : ResultCallback<Map<String, Any?>?> {
            override fun onSuccess(data: Map<String, Any?>?) {
                val userInfo = JsonUtils.fromJson(data?.get("Result")?.toString(), PandoraUserInfo::class.java)
                if (userInfo == null) {
                    onFailure(Exception("null result"))
                    return
                }
                userInfo.setUUID(item?.devStatus?.uuid)
                PandoraAccountStore.saveUserInfo(userInfo.decrypt())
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
