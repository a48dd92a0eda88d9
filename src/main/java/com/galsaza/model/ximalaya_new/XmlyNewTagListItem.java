/*
 * One tag: its name and kind, with small, middle and large cover URLs.
 */
package com.galsaza.model.ximalaya_new;

public class XmlyNewTagListItem extends XmlyNewBaseItem {
    public String kind = "";
    public String tag_name = "";
    public String cover_url_small = "";
    public String cover_url_middle = "";
    public String cover_url_large = "";
}
