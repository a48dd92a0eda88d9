/*
 * URL-encodes text and turns the form-style plus signs for spaces into %20. Null or empty input
 * yields an empty string.
 */
package com.zentalia.wiimu.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class UrlEncodeUtils {

    public static String encodeUtf8(String text) {
        return encode(text, "UTF-8");
    }

    public static String encode(String text, String charSet) {
        if (text != null && text.length() != 0) {
            try {
                // URLEncoder already encodes a literal plus as %2B, so this replacement affects
                // only the encoded spaces.
                return URLEncoder.encode(text, charSet).replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name surfaces as an unchecked AssertionError.
                throw new AssertionError(e);
            }
        } else {
            return "";
        }
    }
}
