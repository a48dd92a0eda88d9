package ixsavex

import android.text.TextUtils
import callback.ResultCallback
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmssoundmachine.IxsaVexAccountStore
import com.zentalia.lpmssoundmachine.bean.IxsaVexUserInfo
import lp.callback.StringCallback

/**
 * The IxsaVex login of a speaker; the user is kept per speaker in IxsaVexAccountStore. With
 * showToast a failure is also shown to the user. onSuccess when a user is signed in, onProgress when none is, onFailure on error.
 */
object IxsaVexHelper {

    fun fetchUserInfo(item: DeviceItem?, showToast: Boolean, callback: StringCallback?) {
        val service = WAApplication.instance.getOrCreateServiceProvider(item)
        if (service == null) {
            callback?.onFailure(Exception("null service provider"))
            return
        }
        service.getUserInfo("IxsaVex", object : ResultCallback<Map<String, Any?>?> {
            override fun onSuccess(data: Map<String, Any?>?) {
                val userInfo = JsonUtils.fromJson(data?.get("Result")?.toString(), IxsaVexUserInfo::class.java)
                if (userInfo == null) {
                    onFailure(Exception("null result"))
                    return
                }
                userInfo.setUUID(item?.devStatus?.uuid)
                IxsaVexAccountStore.saveUserInfo(userInfo)
                if (TextUtils.isEmpty(userInfo.getAccessToken())) {
                    callback?.onProgress("")
                } else {
                    callback?.onSuccess("")
                }
            }

            override fun onFailure(error: Throwable?) {
                if (showToast) ToastUtils2.show(WAApplication.instance, error?.localizedMessage)
                callback?.onFailure(Exception(error?.localizedMessage))
            }
        })
    }
}
