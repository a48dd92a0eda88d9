/*
 * An Html.TagHandler that styles text inside the one tag name given at construction. On the
 * opening tag it records the current output length, and on the closing tag it applies size and
 * color spans, read from the tag's attributes, to the text added since then. Attributes are read
 * by reflection from the parser's private fields into a map that is shared across tags.
 */
package com.galsaza.utils;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class FontTagHandler implements Html.TagHandler {
    private int startIndex = 0;
    private int endIndex = 0;
    private String tagName;

    public FontTagHandler(String tag) {
        this.tagName = tag;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // The name match ignores case, so a handler built with "font" also handles <FONT>.
        if (tag.equalsIgnoreCase(this.tagName)) {
            readAttributes(xmlReader);
            if (opening)
                markStart(tag, output, xmlReader);
            else
                applySpans(tag, output, xmlReader);
        }
    }

    /**
     * Filled by readAttributes; entries are only overwritten and never removed, so an attribute
     * missing on a later tag keeps its earlier value.
     */
    final HashMap attributes = new HashMap();

    // Reads the attributes of the current element from the parser's internal fields.
    private void readAttributes(XMLReader xmlReader) {
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            // The SAX attribute array holds five strings per attribute (URI, local name, qualified
            // name, type and value), so i * 5 + 1 is the name and i * 5 + 4 is the value.
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);
            for (int i = 0; i < len; i++) {
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
        }
    }

    public void applySpans(String tag, Editable output, XMLReader xmlReader) {
        endIndex = output.length();
        String color = (String) attributes.get("color");
        String fontSize = (String) attributes.get("size");

        if (fontSize != null)
            fontSize = fontSize.split("px")[0];
        if (!TextUtils.isEmpty(fontSize))
            output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(fontSize), true), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(color)) {
            // Color.parseColor throws IllegalArgumentException on unknown names or malformed hex,
            // and in that case no color span is added.
            try {
                output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
            }
        }

    }

    public void markStart(String tag, Editable output, XMLReader xmlReader) {
        // Only one start offset is kept, so a nested tag of the same name overwrites the outer
        // start.
        startIndex = output.length();
    }
}
