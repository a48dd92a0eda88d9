/*
 * Holds one fully read HTTP reply; statusCode defaults to 200, so an unfilled instance reports
 * success.
 */
package app.http2;

import okhttp3.Headers;

public class HttpResponse {

    public byte[] bytes;
    public Headers headers;
    public String bodyText = "";
    public String url = "";
    public int statusCode = 200;

    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }
}
