/*
 * A base item holding the searched text and a local_type, empty and 0 by default.
 */
package com.galsaza.model.veltabex.search;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class SearchBoxItem extends VeltabexBaseItem {
    public int local_type = 0;
    public String searchText = "";
}
