package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

/**
 * One row of the device settings list: a title, an optional second line, and their colours.
 */
public class SettingInfoItem {
    public String strTitle;
    public String strContent;
    public int iTitleColor;
    public int iContentColor;
}
