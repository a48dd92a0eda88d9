// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.types;

/** A unique device name; toString() gives "uuid:...". UDNs compare without regard to case. */
public class UDN {

    private final String identifierString;

    public UDN(String identifierString) {
        this.identifierString = identifierString;
    }

    /** Accepts "uuid:xyz" or "xyz". */
    public static UDN valueOf(String s) {
        return new UDN(s.regionMatches(true, 0, "uuid:", 0, 5) ? s.substring(5) : s);
    }

    public String getIdentifierString() {
        return identifierString;
    }

    @Override
    public String toString() {
        return "uuid:" + identifierString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && ((UDN) o).identifierString.equalsIgnoreCase(identifierString);
    }

    @Override
    public int hashCode() {
        return identifierString.toLowerCase().hashCode();
    }
}
