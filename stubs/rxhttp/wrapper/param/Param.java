// Stand-in for the RxHttp library, which no registry serves: what a request sends (method, url, headers, body
// parts). getHttpUrl() is its url.
package rxhttp.wrapper.param;

import app.storage.CacheFile;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class Param {
    final String method;
    private final String url;
    final Headers.Builder headers = new Headers.Builder();
    String text;
    final Map<String, Object> fields = new LinkedHashMap<>();
    final List<CacheFile> files = new ArrayList<>();
    boolean form, multipart;

    Param(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** The url; a relative one fails here, as no domain is declared in this app. */
    public HttpUrl getHttpUrl() {
        return HttpUrl.get(url);
    }

    public Param addHeader(String key, String value) {
        headers.add(key, value);
        return this;
    }

    RequestBody body() {
        if (method.equals("GET")) return null;
        if (form) {
            if (!multipart && files.isEmpty()) {
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, Object> e : fields.entrySet()) body.add(e.getKey(), String.valueOf(e.getValue()));
                return body.build();
            }
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> e : fields.entrySet()) body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            for (CacheFile f : files) {
                body.addFormDataPart(f.getKey(), f.getFileName(), RequestBody.create(f.getFile(), MediaType.get("application/octet-stream")));
            }
            return body.build();
        }
        String type = headers.get("Content-Type");
        MediaType mediaType = MediaType.parse(type != null ? type : "application/json; charset=utf-8");
        String content = text != null ? text : fields.isEmpty() ? "" : new Gson().toJson(fields);
        return RequestBody.create(content, mediaType);
    }
}
