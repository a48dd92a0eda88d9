/*
 * Holds a source name, "local" by default, and an item list that starts empty; only setSource
 * changes either after construction.
 */
package com.galsaza.utils;

import java.util.ArrayList;
import java.util.List;

public class SourceState {
	private String source;
    private volatile List<Object> items;

    public SourceState() {
        this.source = "local";
        this.items = new ArrayList<Object>();
        setSource("local");
    }
    
    public void setSource(String source) {
        this.source = source;
    }
}
