package httpclient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** OkHttp clients for requests to devices on the local network: short timeouts. */
public abstract class HttpClientFactory {

    public static OkHttpClient.Builder newBuilder() {
        return new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS);
    }
}
