/*
 * Turns one XML string into BralaVio items in a single forward pass of a pull parser. An Item
 * start tag opens a field map, and the text of each child element is stored under that child's tag
 * name. The closing Item tag hands the map to toItem. Only Station and Dir items are kept, in
 * document order. Fields that are absent read as empty strings.
 */
package app.telretia;

import android.util.Xml;

import com.galsaza.model.bralavio.BralaVioBaseItem;
import com.galsaza.model.bralavio.BralaVioDirItem;
import com.galsaza.model.bralavio.BralaVioStationItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads the BralaVio service's XML lists: each Item element is a directory or a station. */
final class SettingsRepository {

    private SettingsRepository() {
    }

    /** The Item elements of xml in order; an empty list for blank or unreadable xml. */
    static List<BralaVioBaseItem> parseItems(String xml) {
        List<BralaVioBaseItem> items = new ArrayList<>();
        if (xml == null || xml.trim().isEmpty()) {
            return items;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // fields is non-null only between an Item start tag and its end tag, so text outside
            // any Item is ignored. tag is the element opened last and is cleared at every end tag,
            // so whitespace between sibling elements is not stored under the tag that just closed.
            Map<String, String> fields = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("Item".equals(tag)) {
                        fields = new HashMap<>();
                    }
                } else if (event == XmlPullParser.TEXT && fields != null && tag != null) {
                    // A child name repeated within one Item overwrites the earlier value, and the
                    // stored text is trimmed.
                    fields.put(tag, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    if ("Item".equals(parser.getName()) && fields != null) {
                        BralaVioBaseItem item = toItem(fields);
                        if (item != null) {
                            items.add(item);
                        }
                        fields = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            // A parse error still returns the items completed before it. The Item being read when
            // the error happened is lost.
            e.printStackTrace();
        }
        return items;
    }

    private static BralaVioBaseItem toItem(Map<String, String> fields) {
        String type = value(fields, "ItemType");
        // ItemType is compared ignoring case, so "station" and "STATION" both give a station.
        if ("Station".equalsIgnoreCase(type)) {
            BralaVioStationItem station = new BralaVioStationItem();
            try {
                // A missing StationId arrives as "", which parseLong rejects, so a missing id and
                // a non-numeric id both end as 0.
                station.StationId = Long.parseLong(value(fields, "StationId"));
            } catch (NumberFormatException e) {
                station.StationId = 0L;
            }
            station.StationName = value(fields, "StationName");
            station.StationUrl = value(fields, "StationUrl");
            station.StationDesc = value(fields, "StationDesc");
            station.Logo = value(fields, "Logo");
            return station;
        }
        if ("Dir".equalsIgnoreCase(type)) {
            BralaVioDirItem dir = new BralaVioDirItem();
            dir.Title = value(fields, "Title");
            dir.UrlDir = value(fields, "UrlDir");
            dir.UrlDirBackUp = value(fields, "UrlDirBackUp");
            // The raw ItemType text is kept as read, so "dir" stays lowercase here.
            dir.ItemType = type;
            return dir;
        }
        // An unknown or missing ItemType gives null, which parseItems skips.
        return null;
    }

    private static String value(Map<String, String> fields, String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }
}
