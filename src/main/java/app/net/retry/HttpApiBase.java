/*
 * Builds OkHttp requests (GET, POST, PUT, DELETE) and the httpapi.asp command URLs used to reach
 * devices by IP. Each asynchronous sender builds a Request, enqueues it on a shared client, and
 * turns the raw Response into an ApiResponse through readResponse. It then sorts that result with
 * isSuccessCode. Successes go to ResultCallback.onSuccess and failures to onError, normally posted
 * to the main thread through one Handler. HTTP error statuses travel as an Exception whose message
 * is the code, the marker #errorCode and the body, which parseErrorCode and parseErrorMessage
 * split apart again. Static factories pick HttpsClient, HttpClient or HttpClient2 from a security
 * string.
 */
package app.net.retry;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import app.http2.TrustAllManager;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.AndroidVersion;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Subclasses share the two clients built in the constructor. The public wrappers only forward to
 * the private okhttp3 helpers, so changes to request or response handling belong in those helpers.
 */
public abstract class HttpApiBase {
    /**
     * Main client with 30 s read, 10 s write and 15 s connect timeouts, plus the custom TLS setup
     * when isAndroid7 holds. It serves every request except getWithClient with shortTimeout true,
     * including the blocking getSync.
     */
    protected OkHttpClient client;
    /**
     * Bound to the main looper, so notifySuccess and notifyError run callbacks on the UI thread
     * whichever OkHttp worker thread finished the call; it can be created from any thread because
     * the looper is named explicitly.
     */
    private Handler mainHandler;
    /**
     * Uses five-second connect, read and write timeouts and is built without the hostname verifier
     * and socket factory given to client; only getWithClient selects it.
     */
    protected OkHttpClient shortTimeoutClient;
    /**
     * Public so callers can build their own JSON bodies; buildPostJsonRequest and
     * buildPutJsonRequest tag their bodies with it, which makes OkHttp send it as the
     * Content-Type.
     */
    public final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private final MediaType binaryMediaType = MediaType.parse("application/octet-stream");

    protected HttpApiBase() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).connectTimeout(15, TimeUnit.SECONDS);
        // Only when isAndroid7 returns true does the client get its own socket factory over
        // TrustAllManager and a verifier that defers to the HttpsURLConnection default; otherwise
        // OkHttp's own TLS defaults apply.
        if (AndroidVersion.instance.isAndroid7()) {
            builder.hostnameVerifier((hostname, session) -> verifyHostname(hostname, session))
                    .sslSocketFactory(createTrustSocketFactory(), new TrustAllManager());
        }
        this.client = builder.build();
        this.mainHandler = new Handler(Looper.getMainLooper());
        shortTimeoutClient = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS).connectTimeout(5, TimeUnit.SECONDS).build();
    }

    private boolean isSuccessCode(int code) {
        // Counts 2xx and 304 as success: 204 or 304 reach onSuccess, while 301, 404 or 500 become
        // an error Exception carrying the code.
        return (code >= 200 && code < 300) || code == 304;
    }

    public static String schemeOf(String protocol) {
        return isSecureScheme(protocol) ? "https://" : "http://";
    }

    /**
     * Plain name/value pair used both for real HTTP headers and, in the form builders, for form
     * fields; the fields are package-private and read directly by the request builders.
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
     * onSuccess receives the ApiResponse from readResponse, or null when none was produced.
     * onError receives either the transport IOException from OkHttp or an Exception whose message
     * is code#errorCode followed by the body.
     */
    public abstract static class ResultCallback {
        public abstract void onSuccess(Object data);

        public abstract void onError(Exception e);
    }

    /**
     * Delegates to the platform's default HTTPS hostname verifier, so hostnames are still checked
     * in the standard way even though the client's socket factory is replaced.
     */
    private static boolean verifyHostname(String hostname, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }

    /**
     * Initializes an SSLContext with no key managers, a single TrustAllManager and a fresh
     * SecureRandom. On any exception the stack trace is printed and null is returned instead of a
     * factory.
     */
    protected SSLSocketFactory createTrustSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new X509TrustManager[]{new TrustAllManager()}, new SecureRandom());
            factory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return factory;
    }

    /**
     * 解析errorcode
      ***/
    public static int parseErrorCode(Exception e) {
        // 500 is the fallback for a null exception, an empty message, a message without the
        // marker, or a prefix that does not parse as an integer.
        int errCode = 500;
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            if (e.getMessage().contains("#errorCode")) {
                // Messages built by the response callbacks look like "404#errorCodenf" for status
                // 404 and body "nf"; splitting gives "404" as s[0], which parses to 404.
                String[] s = e.getMessage().split("#errorCode");
                if (s.length > 0) {
                    String code = s[0];
                    if (!TextUtils.isEmpty(code)) {
                        // A prefix that is not a number leaves errCode at 500, since the
                        // NumberFormatException is swallowed.
                        try {
                            errCode = Integer.parseInt(code);
                        } catch (NumberFormatException ex) {
                        }
                    }
                }
            }
        }

        return errCode;
    }

    /**
     * 解析exception返回的错误message
     ***/
    public static String parseErrorMessage(Exception e) {
        // Returns an empty string, not null, whenever no message can be extracted.
        String message = "";
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            if (e.getMessage().contains("#errorCode")) {
                String[] s = e.getMessage().split("#errorCode");
                // Needs a part after the marker, and the body is returned only when the code part
                // is exactly "200". A body that itself contains the marker is cut at its first
                // occurrence, since only s[1] is taken.
                if (s.length > 1) {
                    String code = s[0];
                    if (!TextUtils.isEmpty(code)) {
                        if (code.equals("200")) {
                            message = s[1];
                        }
                    }
                }
            }
        }
        return message;
    }


    /*
     * 设备的调用
     */
    public static String buildDeviceUrl(DeviceInfoParam device) {
        if (isSecureScheme(device.security)) {
            String secure = "https://";
            // Searches the UPnP device list first and falls back to the slave-list manager, so a
            // device known only as a slave still gets its port chosen.
            DeviceItem deviceConfig = UpnpDeviceManager.getInstance().findDeviceItemByIp(device.IP);
            if (deviceConfig == null) {
                deviceConfig = WASlaveListDeviceManager.getInstance().getDeviceByIp(device.IP);
            }
            if (null != deviceConfig && deviceConfig.devStatus.bHasgc4aVer) {
                secure += device.IP + ":4443/httpapi.asp?command=";
            } else {
                secure += device.IP + "/httpapi.asp?command=";
            }
            return secure;
        } else {
            // Plain http never uses port 4443 and skips the device lookup.
            String normal = "http://";
            normal += device.IP + "/httpapi.asp?command=";
            return normal;
        }
    }

    /*
     * 设备的调用
     */
    public static String buildDeviceQueryUrl(DeviceInfoParam device) {
        // Uses the same lookup and port rule as buildDeviceUrl, but the URL ends at
        // "httpapi.asp?", so callers add their own query parameters instead of command=.
        if (isSecureScheme(device.security)) {
            String secure = "https://";
            DeviceItem deviceConfig = UpnpDeviceManager.getInstance().findDeviceItemByIp(device.IP);
            if (deviceConfig == null) {
                deviceConfig = WASlaveListDeviceManager.getInstance().getDeviceByIp(device.IP);
            }
            if (null != deviceConfig && deviceConfig.devStatus.bHasgc4aVer) {
                secure += device.IP + ":4443/httpapi.asp?";
            } else {
                secure += device.IP + "/httpapi.asp?";
            }
            return secure;
        } else {
            String normal = "http://";
            normal += device.IP + "/httpapi.asp?";
            return normal;
        }
    }

    public static String buildItemUrl(DeviceItem item) {
        String ip;
        String mac;
        // ip and mac fall back to empty strings when item or its devStatus is null, so the MAC
        // lookup below still runs, with an empty MAC.
        if (item != null) {
            ip = item.IP;
            mac = item.devStatus == null ? "" : item.devStatus.mac;
        } else {
            ip = "";
            mac = "";
        }
        DeviceItem temp = UpnpDeviceManager.getInstance().findDeviceItemByMac(mac);
        // prefer the cached entry for this MAC when its IP differs
        if (temp != null && !TextUtils.equals(ip, temp.IP)) {
            temp.IP = temp.IP;
            temp.devStatus.apcli0 = temp.devStatus.apcli0;
            temp.devStatus.eth0 = temp.devStatus.eth0;
            temp.devStatus.eth2 = temp.devStatus.eth2;
            item = temp;
        }
        // The secure branch reads IP, security and bHasgc4aVer from item, which by now may be the
        // record found by MAC. The http branch builds from the ip captured at the top.
        if (item != null && item.devStatus != null && isSecureScheme(item.devStatus.security)) {
            String secure = "https://";
            if (item.devStatus.bHasgc4aVer) {
                secure += item.IP + ":4443/httpapi.asp?command=";
            } else {
                secure += item.IP + "/httpapi.asp?command=";
            }
            return secure;
        } else {
            String normal = "http://";
            normal += ip + "/httpapi.asp?command=";
            return normal;
        }
    }

    /**
     * Hands the list to postForm, which turns every entry into a form field in the body, not an
     * HTTP header; postFormWithHeadersCallback is the variant that sends real headers.
     */
    public void postFormWithHeaders(String url, ResultCallback callback, List<HttpHeader> headers) {
        postForm(url, callback, headers);
    }

    /*
    * 主从设备 传入的是从设备的ip，封装参数是主设备的ip
    * */
    public static String buildSlaveUrl(DeviceInfoParam device, String masterIP) {
        if (isSecureScheme(device.security)) {
            String secure = "https://";
            DeviceItem deviceConfig = UpnpDeviceManager.getInstance().findDeviceItemByIp(masterIP);
            if (null != deviceConfig && deviceConfig.devStatus.bHasgc4aVer) {
                secure = secure + masterIP + ":4443/httpapi.asp?command=" + "SlaveIP:" + device.IP;
            } else {
                secure = secure + masterIP + "/httpapi.asp?command=" + "SlaveIP:" + device.IP;
            }
            return secure;
        } else {
            String normal = "http://";
            normal = normal + masterIP + "/httpapi.asp?command=" + "SlaveIP:" + device.IP;
            return normal;
        }
    }

    /**
     * A null item, a null devStatus or security "http" selects HttpClient2. "https" in any case
     * selects HttpsClient, and every other value, null security included, selects HttpClient.
     */
    public static HttpApiBase forItem(DeviceItem item) {
        if (item == null) {
            return HttpClient2.getInstance();
        }

        if (item.devStatus == null) {
            return HttpClient2.getInstance();
        }

        if (isSecureScheme(item.devStatus.security)) {
            if ("https".equalsIgnoreCase(item.devStatus.security)) {
                return HttpsClient.getInstance();
            } else {
                return HttpClient.getInstance();
            }
        } else {
            return HttpClient2.getInstance();
        }
    }

    /**
     * Makes the same choice as forItem from a bare protocol string: "https" gives HttpsClient,
     * "http" gives HttpClient2, and anything else, null included, gives HttpClient.
     */
    public static HttpApiBase forScheme(String protocol) {
        if (isSecureScheme(protocol)) {
            if ("https".equalsIgnoreCase(protocol)) {
                return HttpsClient.getInstance();
            } else {
                return HttpClient.getInstance();
            }
        } else {
            return HttpClient2.getInstance();
        }
    }

    /**
     * Blocks the calling thread and returns null when the call throws. Error statuses come back as
     * an ApiResponse instead of being raised.
     */
    public ApiResponse getSync(String url) {
        return executeGet(url);
    }

    /**
     * Sends a bare GET on the main client with no extra headers; the result is posted to the main
     * thread.
     */
    public void getAsync(String url, ResultCallback callback) {
        get(url, callback);
    }

    public void postForm(String url, ResultCallback callback) {
        postForm(url, callback, null);
    }

    /**
     * The list becomes form fields (see buildPostFormRequest); null sends an empty form.
     */
    private void postForm(String url, ResultCallback callback, List<HttpHeader> headers) {
        Request request = buildPostFormRequest(url, headers);
        if (request == null) {
            notifyError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if (call == null) {
            notifyError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        // OkHttp runs these callbacks on its own worker thread, and notifySuccess and notifyError
        // move the result over to the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // readResponse returns null only for a null response, and the else branch below
                // still reports that case as success, with null data.
                ApiResponse result = readResponse(response);
                if (result != null) {
                    // Non-success statuses are packed as code#errorCode plus body so
                    // parseErrorCode and parseErrorMessage can recover them later.
                    if (isSuccessCode(result.code)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyError(callback, new Exception(result.code + "#errorCode" + result.body));
                    }
                } else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    public void postJsonWithHeaders(String url, ResultCallback callback, List<HttpHeader> headers, String jsonData) {
        postJson(url, callback, headers, jsonData);
    }

    /**
     * Sends a PUT with a zero-length body and the given headers.
     */
    public void putEmptyWithHeaders(String url, ResultCallback callback, List<HttpHeader> headers) {
        putEmpty(url, callback, headers);
    }

    /**
     * Here the first list really becomes HTTP headers and values becomes form fields, unlike
     * postFormWithHeaders.
     */
    public void putFormWithHeaders(String url, ResultCallback callback, List<HttpHeader> headers, List<HttpHeader> values) {
        putForm(url, callback, headers, values);
    }

    public void putJsonWithHeaders(String url, ResultCallback callback, List<HttpHeader> headers, String jsonData) {
        putJson(url, callback, headers, jsonData);
    }

    public void getAsyncWithHeaders(List<HttpHeader> headers, String url, ResultCallback callback) {
        getWithHeaders(headers, url, callback);
    }

    /**
     * With isDirect true, the callback runs on OkHttp's worker thread instead of being posted to
     * the main thread.
     */
    public void getAsyncWithHeaderCallback(List<HttpHeader> headers, boolean isDirect, String url, ResultCallback callback) {
        getWithHeaderCallback(headers, isDirect, url, callback);
    }

    public void getAsyncSimple(boolean isDirect, String url, ResultCallback callback) {
        getWithHeaderCallback(null, isDirect, url, callback);
    }

    /**
     * With shortTimeout true, the request goes through shortTimeoutClient (five-second timeouts,
     * no custom TLS settings).
     */
    public void getAsyncWithClient(String url, boolean shortTimeout, ResultCallback callback) {
        getWithClient(url, shortTimeout, callback);
    }

    /**
     * headers become HTTP headers and bodys become form fields.
     */
    public void postFormWithHeadersCallback(String url, ResultCallback callback, List<HttpHeader> headers, List<HttpHeader> bodys) {
        postFormWithHeaders(url, callback, headers, bodys);
    }

    /**
     * Posts the string as a body with no media type.
     */
    public void postTextWithHeaders(String url, ResultCallback callback, List<HttpHeader> headers, String body) {
        postText(url, callback, headers, body);
    }

    public void deleteAsync(String url, ResultCallback callback) {
        delete2(url, callback);
    }

    /**
     * Takes headers first, then reorders the arguments for deleteWithHeaders.
     */
    public void deleteWithHeadersAsync(List<HttpHeader> headers, String url, ResultCallback callback) {
        deleteWithHeaders(url, callback, headers);
    }


    /***************************okhttp3*******************************/

    private Request buildGetRequest(String url, List<HttpHeader> headers) {
        // addHeader keeps duplicates, so two entries with the same name send both values instead
        // of replacing one another.
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpHeader header : headers) {
                builder.addHeader(header.name, header.value);
            }
        }
        return builder.url(url).build();
    }


    private void get(String url, final ResultCallback callback) {
        Request request = new Request.Builder().url(url).build();
        if (request == null) {
            notifyError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);
        if (call == null) {
            notifyError(callback, new Exception("okhttp call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse responseOk = readResponse(response);

                if (responseOk != null) {
                    if (isSuccessCode(responseOk.code)) {
                        notifySuccess(callback, responseOk);
                    } else {
                        notifyError(callback, new Exception(responseOk.code + "#errorCode" + responseOk.body));
                    }
                } else {
                    notifySuccess(callback, responseOk);
                }
            }
        });
    }

    private void getWithClient(String url, boolean shortTimeout, final ResultCallback callback) {
        Request request = new Request.Builder().url(url).build();
        if (request == null) {
            notifyError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        // Only this method can pick shortTimeoutClient. When isAndroid7 holds, that choice also
        // changes the TLS setup, since shortTimeoutClient lacks the custom factory and verifier.
        OkHttpClient currentClient = shortTimeout ? shortTimeoutClient : client;
        Call call = currentClient.newCall(request);
        if (call == null) {
            notifyError(callback, new Exception("okhttp call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse responseOk = readResponse(response);

                if (responseOk != null) {
                    if (isSuccessCode(responseOk.code)) {
                        notifySuccess(callback, responseOk);
                    } else {
                        notifyError(callback, new Exception(responseOk.code + "#errorCode" + responseOk.body));
                    }
                } else {
                    notifySuccess(callback, responseOk);
                }
            }
        });
    }

    private void getWithHeaders(List<HttpHeader> headers, String url, final ResultCallback callback) {
        Request request = buildGetRequest(url, headers);
        if (request == null) {
            notifyError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);
        if (call == null) {
            notifyError(callback, new Exception("okhttp call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse responseOk = readResponse(response);

                if (responseOk != null) {
                    if (isSuccessCode(responseOk.code)) {
                        notifySuccess(callback, responseOk);
                    } else {
                        notifyError(callback, new Exception(responseOk.code + "#errorCode" + responseOk.body));
                    }
                } else {
                    notifySuccess(callback, responseOk);
                }
            }
        });
    }

    /**
     * isDirect is passed on to the notify*If helpers. With isDirect true the callback runs on
     * OkHttp's worker thread, so it must not touch Android views directly.
     */
    private void getWithHeaderCallback(List<HttpHeader> headers, final boolean isDirect, String url, final ResultCallback callback) {
        Request request = buildGetRequest(url, headers);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyErrorIf(isDirect, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse responseOk = readResponse(response);
                if (responseOk != null) {
                    if (isSuccessCode(responseOk.code)) {
                        notifySuccessIf(isDirect, callback, responseOk);
                    } else {
                        notifyErrorIf(isDirect, callback, new Exception(responseOk.code + "#errorCode" + responseOk.body));
                    }
                } else {
                    notifySuccessIf(isDirect, callback, responseOk);
                }
            }
        });
    }

    /**
     * Despite the parameter name, each pair is added with form.add as an
     * application/x-www-form-urlencoded field, and no HTTP headers are set.
     */
    private Request buildPostFormRequest(String url, List<HttpHeader> headers) {
        FormBody.Builder form = new FormBody.Builder();
        if (headers != null) {
            for (HttpHeader header : headers) {
                form.add(header.name, header.value);
            }
        }

        FormBody formBody = form.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        return request;
    }

    /**
     * Headers go onto the Request through addHeader and bodys into the form, so the two lists are
     * independent, and either may be null.
     */
    private Request buildPostFormWithHeadersRequest(String url, List<HttpHeader> headers, List<HttpHeader> bodys) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpHeader header : headers) {
                builder.addHeader(header.name, header.value);
            }
        }
        FormBody.Builder form = new FormBody.Builder();
        if (bodys != null) {
            for (HttpHeader body : bodys) {
                form.add(body.name, body.value);
            }
        }

        FormBody formBody = form.build();
        Request request = builder
                .url(url)
                .post(formBody)
                .build();
        return request;
    }

    private void postFormWithHeaders(String url, ResultCallback callback, List<HttpHeader> headers, List<HttpHeader> bodys) {
        Request request = buildPostFormWithHeadersRequest(url, headers, bodys);
        if (request == null) {
            notifyError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if (call == null) {
            notifyError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse result = readResponse(response);
                if (result != null) {
                    if (isSuccessCode(result.code)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyError(callback, new Exception(result.code + "#errorCode" + result.body));
                    }
                } else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    private Request buildPostTextRequest(String url, List<HttpHeader> headers, String jsonData) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpHeader header : headers) {
                builder.addHeader(header.name, header.value);
            }
        }

        // A null media type gives a body with no Content-Type of its own; OkHttp encodes the
        // string as UTF-8.
        RequestBody body = RequestBody.create(null, jsonData);
        return builder
                .url(url)
                .post(body)
                .build();
    }

    private void postText(String url, ResultCallback callback, List<HttpHeader> headers, String jsonData) {
        Request request = buildPostTextRequest(url, headers, jsonData);
        if (request == null) {
            notifyError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if (call == null) {
            notifyError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse result = readResponse(response);
                if (result != null) {
                    if (isSuccessCode(result.code)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyError(callback, new Exception(result.code + "#errorCode" + result.body));
                    }
                } else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    private Request buildPostJsonRequest(String url, List<HttpHeader> headers, String jsonData) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpHeader header : headers) {
                builder.addHeader(header.name, header.value);
            }
        }

        // The body is tagged application/json with UTF-8, so OkHttp sends that Content-Type.
        RequestBody body = RequestBody.create(jsonMediaType, jsonData);
        return builder
                .url(url)
                .post(body)
                .build();
    }

    private void postJson(String url, ResultCallback callback, List<HttpHeader> headers, String jsonData) {
        Request request = buildPostJsonRequest(url, headers, jsonData);
        if (request == null) {
            notifyError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if (call == null) {
            notifyError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse result = readResponse(response);
                if (result != null) {
                    if (isSuccessCode(result.code)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyError(callback, new Exception(result.code + "#errorCode" + result.body));
                    }
                } else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    private Request buildPutJsonRequest(String url, List<HttpHeader> headers, String jsonData) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpHeader header : headers) {
                builder.addHeader(header.name, header.value);
            }
        }

        // Same JSON body as buildPostJsonRequest, sent with PUT instead of POST.
        RequestBody body = RequestBody.create(jsonMediaType, jsonData);
        return builder
                .url(url)
                .put(body)
                .build();
    }

    private void putJson(String url, ResultCallback callback, List<HttpHeader> headers, String jsonData) {
        Request request = buildPutJsonRequest(url, headers, jsonData);
        if (request == null) {
            notifyError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if (call == null) {
            notifyError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse result = readResponse(response);
                if (result != null) {
                    if (isSuccessCode(result.code)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyError(callback, new Exception(result.code + "#errorCode" + result.body));
                    }
                } else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    private Request buildPutEmptyRequest(String url, List<HttpHeader> headers) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpHeader header : headers) {
                builder.addHeader(header.name, header.value);
            }
        }
        // OkHttp rejects PUT without a body, so a zero-length byte array is sent as the body.
        RequestBody body = RequestBody.create(null, new byte[0]);
        Request request = builder
                .url(url)
                .put(body)
                .build();
        return request;
    }

    private void putEmpty(String url, ResultCallback callback, List<HttpHeader> headers) {
        Request request = buildPutEmptyRequest(url, headers);
        if (request == null) {
            notifyError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if (call == null) {
            notifyError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse result = readResponse(response);
                if (result != null) {
                    if (isSuccessCode(result.code)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyError(callback, new Exception(result.code + "#errorCode" + result.body));
                    }
                } else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    private Request buildPutFormRequest(String url, List<HttpHeader> headers, List<HttpHeader> bodys) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpHeader header : headers) {
                builder.addHeader(header.name, header.value);
            }
        }
        FormBody.Builder form = new FormBody.Builder();
        if (bodys != null) {
            for (HttpHeader body : bodys) {
                form.add(body.name, body.value);
            }
        }

        FormBody formBody = form.build();
        return builder
                .url(url)
                .put(formBody)
                .build();
    }

    private void putForm(String url, ResultCallback callback, List<HttpHeader> headers, List<HttpHeader> bodys) {
        Request request = buildPutFormRequest(url, headers, bodys);
        if (request == null) {
            notifyError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if (call == null) {
            notifyError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse result = readResponse(response);
                if (result != null) {
                    if (isSuccessCode(result.code)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyError(callback, new Exception(result.code + "#errorCode" + result.body));
                    }
                } else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    private Request buildDeleteRequest(String url, List<HttpHeader> headers) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (HttpHeader header : headers) {
                builder.addHeader(header.name, header.value);
            }
        }

        // With no argument, delete() sends DELETE with an empty body.
        return builder
                .url(url)
                .delete()
                .build();
    }

    private void delete2(String url, final ResultCallback callback) {
        // Matches buildDeleteRequest with no headers, built inline.
        Request request = new Request.Builder()
                .url(url)
                .delete()
                .build();

        if (request == null) {
            notifyError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);
        if (call == null) {
            notifyError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse responseOk = readResponse(response);

                if (responseOk != null) {
                    if (isSuccessCode(responseOk.code)) {
                        notifySuccess(callback, responseOk);
                    } else {
                        notifyError(callback, new Exception(responseOk.code + "#errorCode" + responseOk.body));
                    }
                } else {
                    notifySuccess(callback, responseOk);
                }
            }
        });
    }

    private void deleteWithHeaders(String url, ResultCallback callback, List<HttpHeader> headers) {
        Request request = buildDeleteRequest(url, headers);
        if (request == null) {
            notifyError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if (call == null) {
            notifyError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse result = readResponse(response);
                if (result != null) {
                    if (isSuccessCode(result.code)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyError(callback, new Exception(result.code + "#errorCode" + result.body));
                    }
                } else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    private ApiResponse executeGet(String url) {
        Request request = new Request.Builder().url(url).build();
        if (request == null) {
            return null;
        }
        // Uses the main client, so its 30 s read timeout bounds how long the calling thread waits.
        Call call = client.newCall(request);
        try {
            // execute() blocks. On Android a network call from the main thread throws, and the
            // catch below turns that into a null result.
            Response response = call.execute();
            ApiResponse responseOk = readResponse(response);
            return responseOk;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private ApiResponse readResponse(Response response) {
        ApiResponse userJson = null;
        if (response == null) {
            return null;
        }

        // Once the response is non-null, a fresh ApiResponse is returned even when reading fails
        // part-way.
        userJson = new ApiResponse();

        try {
            // Reading the bytes first matters: if bytes() throws an IOException, headers and code
            // are never assigned and body holds the exception message instead. bytes() loads the
            // whole body into memory, and new String decodes it with the platform default charset.
            userJson.body = new String(userJson.bytes = response.body().bytes());
            userJson.headers = response.headers();
            userJson.code = response.code();
        } catch (IOException e) {
            userJson.body = e.getMessage();
        } catch (Throwable ignored) {
            // any other failure returns whatever was filled in so far
        }
        return userJson;
    }

    private static boolean isSecureScheme(String protocol) {
        // Only "http", in any case, counts as plain: "HTTP" gives false, while "https", "" and
        // null give true.
        return !"http".equalsIgnoreCase(protocol);
    }

    private void notifySuccess(final ResultCallback callback, final Object data) {
        // Posts even when callback is null; the null check runs later on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    private void notifyError(final ResultCallback callback, final Exception e) {
        // Logs the localized message under the MUZO-UI tag on the main thread before handing the
        // exception to onError.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    Logger2.e("MUZO-UI", "http request error:" + e.getLocalizedMessage());
                }
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    private void notifySuccessIf(boolean isDirect, final ResultCallback callback, final Object data) {
        // With isDirect true, onSuccess is called immediately on the current thread, which for the
        // OkHttp callbacks is a worker thread.
        if (isDirect) {
            if (callback != null) {
                callback.onSuccess(data);
            }
        } else {
            notifySuccess(callback, data);
        }
    }

    private void notifyErrorIf(boolean isDirect, final ResultCallback callback, final Exception e) {
        // The direct path logs the same line as notifyError, so errors are logged whichever thread
        // delivers them.
        if (isDirect) {
            if (e != null) {
                Logger2.e("MUZO-UI", "http request error:" + e.getLocalizedMessage());
            }
            if (callback != null) {
                callback.onError(e);
            }
        } else {
            notifyError(callback, e);
        }
    }

}
