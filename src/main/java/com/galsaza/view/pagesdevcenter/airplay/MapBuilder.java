/*
 * Builds an insertion-ordered map from exactly three key-value pairs, passed as alternating key
 * and value arguments.
 */
package com.galsaza.view.pagesdevcenter.airplay;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapBuilder {
    public static Map mapOf(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
        Map.Entry entry1 = new AbstractMap.SimpleEntry(p1, p2);
        Map.Entry entry2 = new AbstractMap.SimpleEntry(p3, p4);
        Map.Entry entry3 = new AbstractMap.SimpleEntry(p5, p6);

        Map map = new LinkedHashMap();
        // Entries are added in argument order, so a repeated key keeps its first position but
        // takes the later value.
        for (Map.Entry entry : new Map.Entry[]{entry1, entry2, entry3}) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }
}
