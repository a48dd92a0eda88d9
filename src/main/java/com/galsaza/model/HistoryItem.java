/*
 * Serializable search-history record of titles, keywords and types as strings defaulting to empty,
 * plus two long time values starting at 0.
 */
package com.galsaza.model;

import java.io.Serializable;

public class HistoryItem implements Serializable {
    public String title = "";
    public String keyword = "";
    public long time = 0;
    public String type = "";
    public String searchKey = "";
    public long searchDate = 0;
    public String searchType = "";
}
