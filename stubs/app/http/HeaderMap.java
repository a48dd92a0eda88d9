// Stand-in for the HTTP header map (Seamless "Headers") that the vendor's Cling fork uses, which no
// registry serves: only the members this app and the stand-in call.
package app.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Header names compare without regard to case; each name keeps its values in arrival order. */
public class HeaderMap extends TreeMap<String, List<String>> {

    public HeaderMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    public HeaderMap(Map<String, List<String>> map) {
        this();
        if (map != null) putAll(map);
    }

    public void add(String name, String value) {
        List<String> values = get(name);
        if (values == null) {
            values = new ArrayList<>();
            put(name, values);
        }
        values.add(value);
    }

    public String getFirstHeader(String name) {
        List<String> values = get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
