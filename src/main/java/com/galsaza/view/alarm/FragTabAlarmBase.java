package com.galsaza.view.alarm;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Base of the alarm pages: FragTabBackBase pages (layout from getLayoutId in cview) that
 * AlarmSettingMainActivity tells about the Back key while its back stack has entries.
 */
public class FragTabAlarmBase extends FragTabBackBase {

    /** Back key on this page; pages that leave or save on Back override it. */
    public void onBackPressed() {
    }
}
