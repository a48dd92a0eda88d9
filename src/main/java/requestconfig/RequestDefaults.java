package requestconfig;

import okhttp3.MediaType;

/** Defaults of the device requests: the tag of requests that set none, and the SOAP body type. */
public final class RequestDefaults {

    public static final MediaType SOAP_MEDIA_TYPE = MediaType.parse("text/xml; charset=utf-8");

    private static final RequestTag DEFAULT_TAG = new RequestTag("default");

    private RequestDefaults() {
    }

    public static RequestTag defaultTag() {
        return DEFAULT_TAG;
    }
}
