package request;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import callback.ResultCallback;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A small JSON request over OkHttp: the response body is parsed with Gson into the class asked
 * for (parseAs) or into the type argument of the callback (enqueue). A request with a body is
 * sent as a POST of JSON, one without as a GET.
 */
public class RxRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client = new OkHttpClient();

    private static Context appContext;

    private final String url;

    private String body;

    private RxRequest(String url) {
        this.url = url;
    }

    /** Called once at start: the client gets a response cache in the app's cache folder. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        client = new OkHttpClient.Builder()
                .cache(new okhttp3.Cache(appContext.getCacheDir(), 10L * 1024 * 1024))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static RxRequest create(String url) {
        return new RxRequest(url);
    }

    public static RxRequest newRequest(String url) {
        return create(url);
    }

    public static RxRequest get(String url) {
        return create(url);
    }

    public RxRequest get() {
        this.body = null;
        return this;
    }

    public RxRequest withBody(String json) {
        this.body = json;
        return this;
    }

    private Request build() {
        Request.Builder b = new Request.Builder().url(url);
        if (body != null) {
            b.post(RequestBody.create(body, JSON));
        }
        return b.build();
    }

    private static String read(Response response) throws IOException {
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code());
            }
            return r.body() == null ? "" : r.body().string();
        }
    }

    /** Runs on an io thread when subscribed. */
    public <T> Observable<T> parseAs(final Class<T> type) {
        return Observable.fromCallable(() -> new Gson().fromJson(read(client.newCall(build()).execute()), type))
                .subscribeOn(Schedulers.io());
    }

    /** Results arrive on OkHttp's thread, parsed into the type argument of the callback. */
    public <T> void enqueue(final ResultCallback<T> callback) {
        final Type type = typeOf(callback);
        client.newCall(build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T data;
                try {
                    String text = read(response);
                    data = type == String.class ? (T) text : new Gson().fromJson(text, type);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(data);
            }
        });
    }

    private static Type typeOf(Object callback) {
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ResultCallback.class) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        return String.class;
    }
}
