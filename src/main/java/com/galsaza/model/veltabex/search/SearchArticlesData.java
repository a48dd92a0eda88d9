/*
 * A page of article results, kept untyped, with the total; it offers no conversion to a play list.
 */
package com.galsaza.model.veltabex.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchArticlesData implements Serializable {
    public List<Object> mArticlesItemList = new ArrayList<>();
    public int total = 0;
}
