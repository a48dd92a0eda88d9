/*
 * Hands out one shared OkHttpClient, built lazily on the first getClient call and reused
 * afterwards.
 */
package app.tidal2;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class HttpClientProvider {
    private OkHttpClient client;

    public final static HttpClientProvider getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Synchronized so that concurrent first calls build only one client. The client speaks
     * HTTP/1.1 only, uses 15-second connect, write and read timeouts, and keeps at most 5 idle
     * connections for 5 seconds.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().protocols(Arrays.asList(Protocol.HTTP_1_1)).
                    connectTimeout(15, TimeUnit.SECONDS).
                    writeTimeout(15, TimeUnit.SECONDS).
                    readTimeout(15, TimeUnit.SECONDS).
                    connectionPool(new ConnectionPool(5, 5, TimeUnit.SECONDS)).
                    build();
        }
        return client;
    }

    private HttpClientProvider() {
    }

    /**
     * Lazily created singleton holder.
     */
    private abstract static class SingletonHolder {
        private static final HttpClientProvider instance = new HttpClientProvider();
    }
}
