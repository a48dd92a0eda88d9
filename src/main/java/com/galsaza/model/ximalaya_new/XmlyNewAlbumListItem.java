/*
 * Paging of an album list, by total_page, total_count and current_page, with category and tag.
 */
package com.galsaza.model.ximalaya_new;

public class XmlyNewAlbumListItem extends XmlyNewBaseItem {
    public int category_id = 0;
    public int total_page = 0;
    public int total_count = 0;
    public int current_page = 0;
    public String tag_name = "";
}
