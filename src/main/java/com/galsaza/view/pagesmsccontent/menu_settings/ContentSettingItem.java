package com.galsaza.view.pagesmsccontent.menu_settings;

/**
 * One row of a settings list: title, description, icons, background key, what a tap does, and the
 * device or group the row stands for.
 */
public class ContentSettingItem {
    public String title = "";
    public String sub_desc = "";
    public boolean bShowSubDesc = true;
    public String icon_name = "";
    public String icon_more_name = "";
    public boolean bvisibleMore = false;
    public String strBGName = "";
    public SETTING_ITEM_TYPE item_type = SETTING_ITEM_TYPE.NONE;
    public String uuid = "";
}
