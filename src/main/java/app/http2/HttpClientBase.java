/*
 * Wraps one OkHttpClient so that GET, DELETE, raw-string POST and url-encoded form POST requests
 * run asynchronously and report back on the Android main thread. Each entry point builds a
 * Request, passes it to client.newCall and enqueue, and routes OkHttp's background callback
 * through notifyResponse or notifyFailure. notifyResponse turns the OkHttp Response into an
 * HttpResponse on the background thread, reading the whole body there. notifySuccess or
 * notifyFailure then posts the ResultCallback call through handler onto the main looper. The
 * constructor creates client and handler once per instance, and every request this instance sends
 * shares them.
 */
package app.http2;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class HttpClientBase {
    public final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    protected OkHttpClient client;
    /**
     * Bound to the main looper so ResultCallback methods run on the UI thread, whichever OkHttp
     * worker thread finished the call.
     */
    protected Handler handler;

    /**
     * Name/value pair used both for request headers and, in postForm, for url-encoded form fields.
     */
    public static class HttpHeader {
        String name;
        String value;

        public HttpHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Receives each request's outcome on the main thread. onSuccess gets an HttpResponse for any
     * status code, including 4xx and 5xx. onFailure2 gets a transport IOException or the exception
     * from reading the body.
     */
    public static abstract class ResultCallback {
        abstract public void onSuccess(Object obj);

        abstract public void onFailure2(Exception e);

    }

    protected HttpClientBase() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A call that exceeds one of these limits ends in OkHttp's onFailure with an IOException,
        // which reaches the caller through onFailure2.
        client = builder
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        handler = new Handler(Looper.getMainLooper());
    }


    private Request buildDeleteRequest(String url, List<HttpClientBase.HttpHeader> headers) {
        Request.Builder builder = new Request.Builder();
        // If addHeader rejects a header, it is printed and skipped, and the request still goes out
        // with the remaining headers; a null list sends no extra headers.
        if (headers != null) {
            for (HttpClientBase.HttpHeader header : headers) {
                try {
                    builder.addHeader(header.name, header.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Request.Builder.url throws IllegalArgumentException for a string that is not an http or
        // https URL; that happens on the caller's thread, before any callback runs.
        return builder.url(url).delete().build();

    }

    private Request buildGetRequest(String url, List<HttpClientBase.HttpHeader> headers) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpClientBase.HttpHeader header : headers) {
                try {
                    builder.addHeader(header.name, header.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.url(url).build();
    }

    private Request buildPostRequest(String url, List<HttpClientBase.HttpHeader> headers, String data) {

        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpClientBase.HttpHeader header : headers) {
                try {
                    builder.addHeader(header.name, header.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With a null media type OkHttp encodes data as UTF-8 and sends no Content-Type, so a
        // caller that needs one, such as the JSON type, must pass it in headers.
        RequestBody body = RequestBody.create(null, data);

        return builder.url(url).post(body).build();
    }

    private Request buildFormRequest(String url, List<HttpClientBase.HttpHeader> headers, List<HttpClientBase.HttpHeader> form) {

        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpClientBase.HttpHeader header : headers) {
                try {
                    builder.addHeader(header.name, header.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // Unlike the header loop, form fields are added without a guard, so an exception from add
        // propagates to the caller; a null form list posts an empty url-encoded body.
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (form != null) {
            for (HttpClientBase.HttpHeader header : form) {
                formBuilder.add(header.name, header.value);
            }
        }
        RequestBody body = formBuilder.build();

        return builder.url(url).post(body).build();
    }

    /**
     * Runs on OkHttp's callback thread. bytes() buffers the entire body in memory before any
     * callback sees it. The method returns null only when response is null.
     */
    private HttpResponse toHttpResponse(Response response) {
        if (response == null) return null;

        HttpResponse r = new HttpResponse();
        try {
            // The body must be read first because bodyText is decoded from these bytes; new String
            // uses the platform default charset, not a charset named in Content-Type.
            r.bytes = response.body().bytes();
            r.bodyText = new String(r.bytes);
            r.headers = response.headers();
            r.statusCode = response.code();
            r.url = response.request().url().toString();
        } catch (Exception ex) {
            // If reading fails, the cause is rethrown unchecked so that notifyResponse reports it
            // through onFailure2.
            throw new IllegalStateException(ex);
        }
        return r;
    }


    private void enqueuePost(String url, final HttpClientBase.ResultCallback callback, List<HttpClientBase.HttpHeader> headers, String data) {
        Request request = buildPostRequest(url, headers, data);
        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = this.client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);

            }

            @Override
            public void onResponse(Call call, Response response) {
                notifyResponse(callback, response);
            }
        });
    }

    /**
     * Runs on the OkHttp thread. An IllegalStateException from toHttpResponse is unwrapped to its
     * cause when that cause is an Exception, so onFailure2 sees the real read error rather than
     * the wrapper.
     */
    private void notifyResponse(HttpClientBase.ResultCallback callback, Response response) {
        HttpResponse r;
        try {
            r = toHttpResponse(response);
        } catch (IllegalStateException e) {
            notifyFailure(callback, e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        }
        // Any status code lands here, so callers must check HttpResponse.isSuccessful themselves;
        // for example, a 404 reply arrives in onSuccess, not onFailure2.
        notifySuccess(callback, r);
    }

    /**
     * Posts to the main thread instead of calling directly; a null callback is allowed and simply
     * discards the outcome, as it does in notifySuccess.
     */
    private void notifyFailure(final HttpClientBase.ResultCallback callback, final Exception ex) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure2(ex);
                }
            }
        });
    }

    private void notifySuccess(final HttpClientBase.ResultCallback callback, final Object resp) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(resp);
                }
            }
        });
    }

    /**
     * DELETE with optional headers, built by buildDeleteRequest, using the same delivery path as
     * the other enqueue methods.
     */
    protected void enqueueDelete(String url, final HttpClientBase.ResultCallback callback, List<HttpClientBase.HttpHeader> headers) {
        Request request = buildDeleteRequest(url, headers);
        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = this.client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);

            }

            @Override
            public void onResponse(Call call, Response response) {
                notifyResponse(callback, response);
            }
        });
    }

    /**
     * Public entry point for a GET without headers; subclasses that need headers use
     * enqueueGetWithHeaders.
     */
    public void get(String url, final HttpClientBase.ResultCallback callback){
        enqueueGet(url,callback);
    }


    /**
     * Returns the very client this instance sends through, so code that uses it directly shares
     * its connection pool and timeouts.
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Builds its request inline without headers rather than through buildGetRequest.
     */
    protected void enqueueGet(String url, final HttpClientBase.ResultCallback callback) {
        Request request = new Request.Builder().url(url).build();
        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = this.client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);

            }

            @Override
            public void onResponse(Call call, Response response) {
                notifyResponse(callback, response);

            }
        });

    }

    /**
     * Like enqueueGet but applies headers through buildGetRequest, with the same rule of skipping
     * rejected headers.
     */
    protected void enqueueGetWithHeaders(List<HttpClientBase.HttpHeader> headers, String url, final HttpClientBase.ResultCallback callback) {
        Request request = buildGetRequest(url, headers);
        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = this.client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);

            }

            @Override
            public void onResponse(Call call, Response response) {
                notifyResponse(callback, response);
            }
        });

    }

    /**
     * Sends data as the raw POST body; no Content-Type is set unless headers supply one.
     */
    public void post2(String url, final HttpClientBase.ResultCallback callback, List<HttpClientBase.HttpHeader> headers, String data) {
        enqueuePost(url, callback, headers, data);
    }

    /**
     * Sends form as an application/x-www-form-urlencoded body, while headers stay ordinary request
     * headers.
     */
    public void postForm(String url, final HttpClientBase.ResultCallback callback, List<HttpClientBase.HttpHeader> headers, final List<HttpClientBase.HttpHeader> form) {
        enqueueForm(url, callback, headers, form);
    }

    protected void enqueueForm(String url, final HttpClientBase.ResultCallback callback, List<HttpClientBase.HttpHeader> headers, final List<HttpClientBase.HttpHeader> form) {

        Request request = buildFormRequest(url, headers, form);
        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = this.client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);

            }

            @Override
            public void onResponse(Call call, Response response) {
                notifyResponse(callback, response);
            }
        });

    }

    /**
     * Lets subclasses send a fully built Request, such as one with another method or body, while
     * keeping main-thread delivery; a null request is reported through onFailure2.
     */
    protected void enqueue(final Request request, final HttpClientBase.ResultCallback callback) {

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = this.client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);

            }

            @Override
            public void onResponse(Call call, Response response) {
                notifyResponse(callback, response);
            }
        });

    }

}
