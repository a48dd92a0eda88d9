/*
 * Holds a changelog reply as two lists of string-keyed maps, the changelog entries and the notes.
 */
package com.galsaza.model.changelog;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RootResultItem implements Serializable {
    /**
     * Neither list is set up here, so both getters return null until a caller assigns the field.
     */
    public List<Map<String, String>> changelog;
    public List<Map<String, String>> note;

    public List<Map<String, String>> getChangelog() {
        return changelog;
    }

    public List<Map<String, String>> getNote() {
        return note;
    }
}
