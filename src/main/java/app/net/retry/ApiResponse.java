package app.net.retry;

import okhttp3.Headers;

/** One HTTP response as HttpApiBase reads it: status code, headers and body. */
public class ApiResponse {
    public int code;
    public Headers headers;
    /** The body as text; on a read failure, the exception's message. */
    public String body;
    public byte[] bytes;
}
