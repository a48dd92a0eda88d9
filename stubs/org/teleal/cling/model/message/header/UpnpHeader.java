// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.message.header;

/** A typed header value with its string form (e.g. the ST of a search). */
public abstract class UpnpHeader<T> {

    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public abstract String getString();

    public abstract void setString(String s) throws InvalidHeaderException;
}
