package com.galsaza.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads elements out of the XML the device sends for its queue (e.g. ListName, Source): each
 * requested tag maps to the unescaped text of its first element; a tag that is absent is absent
 * from the map.
 */
public abstract class ResponseParser {

    public static Map<String, String> parse(String xml, String... tags) {
        Map<String, String> result = new HashMap<>();
        if (xml == null) {
            return result;
        }
        for (String tag : tags) {
            Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(?:\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + ">",
                    Pattern.DOTALL).matcher(xml);
            if (m.find()) {
                result.put(tag, unescape(m.group(1)));
            }
        }
        return result;
    }

    public static Map<String, String> parseToMap(String xml, String... tags) {
        return parse(xml, tags);
    }

    public static Map<String, String> parseField(String xml, String... tags) {
        return parse(xml, tags);
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
