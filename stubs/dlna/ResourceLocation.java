// Stand-in for the MIME type class that the vendor's Cling fork takes for a DIDL resource (Seamless
// "MimeType", renamed), which no registry serves: only the members this app calls.
package dlna;

/** A MIME type, "type/subtype". */
public class ResourceLocation {

    private final String type;
    private final String subtype;

    public ResourceLocation(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
