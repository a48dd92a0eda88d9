package requestconfig;

/**
 * Names the kind of a request; HttpRequestBuilder attaches it to each OkHttp request (as the
 * RequestTag tag) so that interceptors and logs can tell requests apart.
 */
public class RequestTag {

    private final String name;

    public RequestTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
