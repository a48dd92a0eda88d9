/*
 * Changes only the port of each request URL and keeps the scheme, host, path and query as built.
 * While AppConfig.optionR2 is off, requests pass through untouched.
 */
package app.network

import config.AppConfig
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Forces port 8443 on OkHttp requests when R2 mode is active.
 */
class PortOverrideInterceptor : Interceptor {

    companion object {
        /**
         * This value lives in the companion, so every interceptor instance uses the same port.
         */
        private var port = 8443
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        if (AppConfig.optionR2) {
            val newUrl = request.url.newBuilder()
                .port(port)
                .build()
            request = request.newBuilder()
                .url(newUrl)
                .build()
        }

        return chain.proceed(request)
    }
}
