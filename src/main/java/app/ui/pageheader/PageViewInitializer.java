/*
 * Contract for preparing a page's root view, implemented by PageThemer.
 */
package app.ui.pageheader;

import android.view.View;

public interface PageViewInitializer {
    public void initPageView(View view);
}
