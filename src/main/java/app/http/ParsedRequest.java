/*
 * Couples an HttpCall with a ResponseParser so that a response becomes a non-null result. The
 * result comes either synchronously through parse or asynchronously through enqueue. In
 * asynchronous use a RequestCallback receives onStart, then onSuccess or onFailure, and
 * onCompleted after each of those.
 */
package app.http;

import app.parser.ResponseParser;
import callback.RequestCallback;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ParsedRequest {
    private HttpCall httpCall;
    private ResponseParser parser;

    public ParsedRequest(HttpCall httpCall, ResponseParser parser) {
        this.httpCall = httpCall;
        this.parser = parser;
    }

    public Object parse() throws IOException {
        Response response = this.httpCall.execute();
        Object result = this.parser.parse(response);
        // A null result from the parser becomes a NullPointerException with this message instead
        // of being returned.
        return Objects.requireNonNull(result, "The onParse function returned a null value.");
    }

    public void enqueue(final RequestCallback callback) {
        Objects.requireNonNull(callback, "callback can't be null");
        // onStart runs on the calling thread before the request is queued. The later callbacks run
        // on OkHttp's background callback thread.
        this.notifyStart(callback);
        this.httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                ParsedRequest.this.notifyFailure(callback, exception);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Object result = ParsedRequest.this.parser.parse(response);
                    // The null check sits inside the try, so a null result is reported through
                    // onFailure like any exception from the parser.
                    Objects.requireNonNull(result, "The onParse function returned a null value.");
                    ParsedRequest.this.notifySuccess(callback, result);
                } catch (Exception e) {
                    // Exceptions from parsing are turned into onFailure calls rather than escaping
                    // to OkHttp's dispatcher.
                    ParsedRequest.this.notifyFailure(callback, e);
                }

            }
        });
    }

    private void notifyStart(RequestCallback callback) {
        callback.onStart();
    }

    private void notifyFailure(RequestCallback callback, Throwable t) {
        callback.onFailure(t);
        callback.onCompleted();
    }

    private void notifySuccess(RequestCallback callback, Object result) {
        callback.onSuccess(result);
        callback.onCompleted();
    }
}
