/*
 * An entry with a province code and name; its times are strings, not longs.
 */
package com.galsaza.model.ximalaya_new;

public class XmlyNewZhiboItemInfo extends XmlyNewBaseItem {
    public int id = 0;
    public String kind = "";
    public int province_code = 0;
    public String province_name = "";
    public String updated_at = "";
    public String created_at = "";
}
