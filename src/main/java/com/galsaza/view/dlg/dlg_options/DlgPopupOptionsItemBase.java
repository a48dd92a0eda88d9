package com.galsaza.view.dlg.dlg_options;

/**
 * One row of the device options list: shown name, state (the adapter draws rows by status; 3 rows
 * are dropped on refresh), icon name, option type key, the extra text on the right and whether the
 * row shows the "more" arrow.
 */
public class DlgPopupOptionsItemBase {
    public String name;
    public int status;
    public String icon;
    public String type;
    public String more;
    public boolean bMoreIcon;
}
