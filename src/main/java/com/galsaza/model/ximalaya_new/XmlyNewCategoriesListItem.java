/*
 * One category: id, name, order_num and covers in three sizes, all defaulting to 0 or empty.
 */
package com.galsaza.model.ximalaya_new;

public class XmlyNewCategoriesListItem extends XmlyNewBaseItem {
    public int id = 0;
    public String kind = "";
    public String category_name = "";
    public String cover_url_small = "";
    public String cover_url_middle = "";
    public String cover_url_large = "";
    public int order_num = 0;
}
