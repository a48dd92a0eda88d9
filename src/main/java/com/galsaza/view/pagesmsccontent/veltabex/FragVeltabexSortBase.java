package com.galsaza.view.pagesmsccontent.veltabex;

/**
 * Base of the sortable Veltabex lists: SortPopupWindow tells the page when the user changed the
 * sort order or the display setting.
 */
public class FragVeltabexSortBase extends FragVeltabexBase {

    /** isType: true when the display setting changed, false when the sort order changed. */
    public void onSortSettingChanged(boolean isType) {
    }
}
