/*
 * Wraps one OkHttp Call and forwards blocking execution, asynchronous queueing and cancellation to
 * it. The Call is created by the OkHttpClient stored as the request's tag.
 */
package app.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpCall {
    private final Call call;

    public HttpCall(Request request) {
        // The request must carry an OkHttpClient tag. Without one, tag() returns null and this
        // line throws NullPointerException.
        this.call = request.tag(OkHttpClient.class).newCall(request);
    }

    public Response execute() throws IOException {
        return this.call.execute();
    }

    public void enqueue(Callback callback) {
        this.call.enqueue(callback);
    }

    public void cancel() {
        this.call.cancel();
    }
}
