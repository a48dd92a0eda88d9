/*
 * Keeps one lazily created HttpClient2 that every getInstance caller shares.
 */
package app.net.retry;

/** Plain-HTTP requests (HttpApiBase.forScheme for "http"). */
public class HttpClient2 extends HttpApiBase {

    private static HttpClient2 instance;

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized HttpClient2 getInstance() {
        if (instance == null) {
            instance = new HttpClient2();
        }
        return instance;
    }
}
