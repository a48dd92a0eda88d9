// Stand-in for the RxHttp library, which no registry serves: a request being built and sent over OkHttp (with
// the client given to RxHttpPlugins). Made by get, postJson and postBody (POST with a text/JSON body), putJson (PUT with a JSON body) and
// postForm (POST form or multipart). asString() gives the answer text, asClass(type) the answer parsed by Gson, asDownload(path) a
// download to the file path, execute() the OkHttp response itself. Answers other than 2xx are errors. The Observables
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

public abstract class RxHttp<R extends RxHttp<R>> {
    final Param param;
    private boolean assembly = true;
    private int connectMs, readMs, writeMs;

    RxHttp(Param param) {
        this.param = param;
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(new Param("GET", url));
    }

    public static RxHttpJsonParam postJson(String url) {
        return new RxHttpJsonParam(new Param("POST", url));
    }

    public static RxHttpJsonParam postBody(String url) {
        return new RxHttpJsonParam(new Param("POST", url));
    }

    public static RxHttpJsonParam putJson(String url) {
        return new RxHttpJsonParam(new Param("PUT", url));
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(new Param("POST", url));
    }

    @SuppressWarnings("unchecked")
    R self() {
        return (R) this;
    }

    /** Adds a header. */
    public R addHeader(String key, String value) {
        param.addHeader(key, value);
        return self();
    }

    /** Would put a declared domain before a relative url; this app declares none, so the url stays as given. */
    public R setDomainIfAbsent() {
        return self();
    }

    /** false: the RxHttpPlugins hook does not see this request. */
    public R setAssemblyEnabled(boolean enabled) {
        assembly = enabled;
        return self();
    }

    public R connectTimeout(int connectTimeoutMs) {
        connectMs = connectTimeoutMs;
        return self();
    }

    public R readTimeout(int readTimeoutMs) {
        readMs = readTimeoutMs;
        return self();
    }

    public R writeTimeout(int writeTimeoutMs) {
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
    public Response execute() throws IOException {
        try {
            return newCall().execute();
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Sends the request; the answer must be 2xx. The caller closes the response. */
    public Response executeSuccessful() throws Exception {
        Response response = newCall().execute();
        if (RxHttpPlugins.debug()) Log.d("RxHttp", response.code() + " " + response.request().url());
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + response.request().url());
        }
        return response;
    }

    public String string() throws Exception {
        try (Response response = executeSuccessful()) {
            return response.body().string();
        }
    }

    public Observable<String> asString() {
        return Observable.fromCallable(this::string).subscribeOn(Schedulers.io());
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asString().map(text -> new Gson().fromJson(text, type));
    }

    public Observable<String> asDownload(String destPath) {
        return Observable.fromCallable(() -> download(destPath, null)).subscribeOn(Schedulers.io());
    }

    /** Writes the answer to destPath, telling progress (if given) as it goes; returns destPath. */
    public String download(String destPath, Consumer<Progress> progress) throws Exception {
        try (Response response = executeSuccessful(); InputStream in = response.body().byteStream();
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
