// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.message;

import java.net.URI;

/** A request line: method and URI. */
public class UpnpRequest extends UpnpOperation {

    public enum Method {
        GET("GET"), POST("POST"), NOTIFY("NOTIFY"), MSEARCH("M-SEARCH"),
        SUBSCRIBE("SUBSCRIBE"), UNSUBSCRIBE("UNSUBSCRIBE"), UNKNOWN("UNKNOWN");

        private final String httpName;

        Method(String httpName) {
            this.httpName = httpName;
        }

        public String getHttpName() {
            return httpName;
        }

        public static Method getByHttpName(String name) {
            for (Method m : values()) {
                if (m.httpName.equalsIgnoreCase(name)) return m;
            }
            return UNKNOWN;
        }
    }

    private final Method method;
    private final URI uri;

    public UpnpRequest(Method method) {
        this(method, null);
    }

    public UpnpRequest(Method method, URI uri) {
        this.method = method;
        this.uri = uri;
    }

    public Method getMethod() {
        return method;
    }

    public URI getURI() {
        return uri;
    }

    @Override
    public String toString() {
        return method.getHttpName() + " " + uri;
    }
}
