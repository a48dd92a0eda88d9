// Stand-in for the RxHttp library, which no registry serves, under the code's (minified) names: a request being built and sent over OkHttp (with
// the client given to RxHttpPlugins). Made by s (GET), i and j (POST with a text/JSON body), x (PUT with a JSON body) and
// w (POST form or multipart). h()/asString() give the answer text, c(type) the answer parsed by Gson, d(path) a
// download to the file path, q() the OkHttp response itself. Answers other than 2xx are errors. The Observables
// do their work on the io scheduler.
package rxhttp.wrapper.param;

import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.entity.Progress;

public abstract class q_2<R extends q_2<R>> {
    final Param param;
    private boolean assembly = true;
    private int connectMs, readMs, writeMs;

    q_2(Param param) {
        this.param = param;
    }

    public static u_2 s(String url) {
        return new u_2(new Param("GET", url));
    }

    public static w_2 i(String url) {
        return new w_2(new Param("POST", url));
    }

    public static w_2 j(String url) {
        return new w_2(new Param("POST", url));
    }

    public static w_2 x(String url) {
        return new w_2(new Param("PUT", url));
    }

    public static s_2 w(String url) {
        return new s_2(new Param("POST", url));
    }

    @SuppressWarnings("unchecked")
    R self() {
        return (R) this;
    }

    /** Adds a header. */
    public R m(String key, String value) {
        param.addHeader(key, value);
        return self();
    }

    /** Would put a declared domain before a relative url; this app declares none, so the url stays as given. */
    public R B() {
        return self();
    }

    /** false: the RxHttpPlugins hook does not see this request. */
    public R z(boolean enabled) {
        assembly = enabled;
        return self();
    }

    public R o(int connectTimeoutMs) {
        connectMs = connectTimeoutMs;
        return self();
    }

    public R y(int readTimeoutMs) {
        readMs = readTimeoutMs;
        return self();
    }

    public R E(int writeTimeoutMs) {
        writeMs = writeTimeoutMs;
        return self();
    }

    RequestBody requestBody() {
        return param.body();
    }

    public Call newCall() throws Exception {
        if (assembly) RxHttpPlugins.assemble(param);
        OkHttpClient client = RxHttpPlugins.client();
        if (connectMs > 0 || readMs > 0 || writeMs > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connectMs > 0) builder.connectTimeout(connectMs, TimeUnit.MILLISECONDS);
            if (readMs > 0) builder.readTimeout(readMs, TimeUnit.MILLISECONDS);
            if (writeMs > 0) builder.writeTimeout(writeMs, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        Request request = new Request.Builder().url(param.getHttpUrl()).headers(param.headers.build())
                .method(param.method, requestBody()).build();
        if (RxHttpPlugins.debug()) Log.d("RxHttp", request.method() + " " + request.url());
        return client.newCall(request);
    }

    /** Sends the request and returns OkHttp's response (the caller closes it). */
    public Response q() throws IOException {
        try {
            return newCall().execute();
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Sends the request; the answer must be 2xx. The caller closes the response. */
    public Response execute() throws Exception {
        Response response = newCall().execute();
        if (RxHttpPlugins.debug()) Log.d("RxHttp", response.code() + " " + response.request().url());
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + response.request().url());
        }
        return response;
    }

    public String string() throws Exception {
        try (Response response = execute()) {
            return response.body().string();
        }
    }

    public Observable<String> h() {
        return Observable.fromCallable(this::string).subscribeOn(Schedulers.io());
    }

    public Observable<String> asString() {
        return h();
    }

    public <T> Observable<T> c(Class<T> type) {
        return h().map(text -> new Gson().fromJson(text, type));
    }

    public Observable<String> d(String destPath) {
        return Observable.fromCallable(() -> download(destPath, null)).subscribeOn(Schedulers.io());
    }

    /** Writes the answer to destPath, telling progress (if given) as it goes; returns destPath. */
    public String download(String destPath, Consumer<Progress> progress) throws Exception {
        try (Response response = execute(); InputStream in = response.body().byteStream();
             OutputStream out = new FileOutputStream(new File(destPath))) {
            long total = response.body().contentLength(), done = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                if (progress != null) progress.accept(new Progress(done, total));
            }
        }
        return destPath;
    }
}
