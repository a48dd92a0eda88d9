package app.network

import config.AppConfig
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.utils.DeviceSessionManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that, when R2 mode is active, finds the device by the
 * host of the request URL, looks up the token for its uuid and adds
 * "Authorization: <token>" to the request headers if the token is not empty.
 */
class AuthHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        if (AppConfig.optionR2) {

            val host = request.url.host
            val deviceItem = UpnpDeviceManager.getInstance().findDeviceItemByIp(host)
            // A host with no known device, or a device with no uuid, falls back to an empty uuid.
            val uuid = deviceItem?.devStatus?.uuid ?: ""
            val token = DeviceSessionManager.getToken(uuid)

            // addHeader appends, so any Authorization header already on the request stays
            // alongside this one.
            if (token.isNotEmpty()) {
                request = request.newBuilder()
                    .addHeader("Authorization", token)
                    .build()
            }
        }

        return chain.proceed(request)
    }
}
