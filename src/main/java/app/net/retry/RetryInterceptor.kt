/*
 * An OkHttp interceptor that resends the same request up to maxRetries extra times while responses
 * fail, and returns the last response.
 */
package app.net.retry

import okhttp3.Interceptor
import okhttp3.Response

// Retries unsuccessful responses, waiting one second before each retry
class RetryInterceptor(private var maxRetries: Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        var tries = 0
        while (!response.isSuccessful && tries < maxRetries) {
            try {
                Thread.sleep(1_000)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
            // Each failed response is closed before the next attempt replaces it.
            response.close()
            response = chain.proceed(request)
            tries++
        }
        return response
    }
}
