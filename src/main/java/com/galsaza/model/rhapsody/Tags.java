/*
 * Wraps an album's tags as a list of strings.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

public class Tags {
    public List<String> tags = null;
}
