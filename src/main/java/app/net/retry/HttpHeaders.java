package app.net.retry;

import com.galsaza.utils.UserPhoneInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The headers every music-service request starts from (the phone's Accept-Language); each call
 * returns a new list that the caller may add its own headers to.
 */
public final class HttpHeaders {

    private HttpHeaders() {
    }

    public static List<HttpApiBase.HttpHeader> getDefaultHeaders() {
        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));
        return headers;
    }

    public static List<HttpApiBase.HttpHeader> defaultHeaders() {
        return getDefaultHeaders();
    }

    public static List<HttpApiBase.HttpHeader> defaults() {
        return getDefaultHeaders();
    }

    public static List<HttpApiBase.HttpHeader> createHeaderList() {
        return getDefaultHeaders();
    }

    public static List<HttpApiBase.HttpHeader> create() {
        return getDefaultHeaders();
    }
}
