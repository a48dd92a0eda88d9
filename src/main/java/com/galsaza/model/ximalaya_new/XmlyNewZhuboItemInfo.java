/*
 * An entry with id, kind, vcategory_name and order_num.
 */
package com.galsaza.model.ximalaya_new;

public class XmlyNewZhuboItemInfo extends XmlyNewBaseItem {
    public int id = 0;
    public String kind = "";
    public String vcategory_name = "";
    public int order_num = 0;
}
