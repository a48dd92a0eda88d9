/*
 * Keeps one lazily created HttpsClient that every getInstance caller shares.
 */
package app.net.retry;

/** HTTPS requests (HttpApiBase.forItem/forScheme for "https"). */
public class HttpsClient extends HttpApiBase {

    private static HttpsClient instance;

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized HttpsClient getInstance() {
        if (instance == null) {
            instance = new HttpsClient();
        }
        return instance;
    }
}
