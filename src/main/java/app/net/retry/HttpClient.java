package app.net.retry;

/** Requests to devices with a secure scheme other than https (HttpApiBase.forItem/forScheme). */
public class HttpClient extends HttpApiBase {

    private static HttpClient instance;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }
}
