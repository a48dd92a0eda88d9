// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.message;

import java.nio.charset.StandardCharsets;

/** An operation, its headers and an optional body (a string or bytes). */
public abstract class UpnpMessage<O extends UpnpOperation> {

    public enum BodyType { STRING, BYTES }

    private final O operation;
    private UpnpHeaders headers = new UpnpHeaders();
    private Object body;
    private BodyType bodyType = BodyType.STRING;

    protected UpnpMessage(O operation) {
        this.operation = operation;
    }

    public O getOperation() {
        return operation;
    }

    public UpnpHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(UpnpHeaders headers) {
        this.headers = headers;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(BodyType type, Object body) {
        this.bodyType = type;
        this.body = body;
    }

    public void setBody(String body) {
        setBody(BodyType.STRING, body);
    }

    public String getBodyString() {
        if (body == null) return null;
        return bodyType == BodyType.STRING ? body.toString() : new String((byte[]) body, StandardCharsets.UTF_8);
    }

    public boolean isContentTypeMissingOrText() {
        String type = headers.getFirstHeader("Content-Type");
        return type == null || type.toLowerCase().startsWith("text/");
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + operation;
    }
}
