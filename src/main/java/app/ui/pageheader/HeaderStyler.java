/*
 * Contract for styling a page header view, implemented by DefaultHeaderStyler.
 */
package app.ui.pageheader;

import android.view.View;

public interface HeaderStyler {
    public void styleHeader(View headerView);
}
