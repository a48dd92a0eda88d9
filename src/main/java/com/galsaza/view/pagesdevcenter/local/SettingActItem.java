package com.galsaza.view.pagesdevcenter.local;

/** One row of the local settings list: title, description, whether the "more" arrow shows, and its dispatch key. */
public class SettingActItem {
    public String mTitle = "";
    public String mDiscription = "";
    public boolean moreVisible = false;
    public String mCompareTxt = "";
}
