/*
 * Prepares a page's root view by setting its background from the config flags and then styling its
 * header, if the page has one. The header styler is created lazily and kept for later calls.
 */
package app.ui.pageheader;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import config.AppConfig;
import config.ThemeColors;

public class PageThemer implements PageViewInitializer {

    /**
     * Stays null until a page with a header is initialised, then is reused.
     */
    HeaderStyler headerStyler = null;

    @Override
    public void initPageView(View view) {
        if (view == null)
            return;

        // background
        if (AppConfig.customPageBackground) {
            Drawable drawable = null;
            // solidColorBackground chooses a flat colour; otherwise the launch image drawable is
            // used.
            if (AppConfig.solidColorBackground) {
                drawable = new ColorDrawable(ThemeColors.backgroundColor);
            } else {
                drawable = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }

            if (drawable != null)
                view.setBackground(drawable);
        } else
            view.setBackgroundColor(ThemeColors.backgroundColor);

        View headerView = view.findViewById(R.id.vheader);
        // Pages without a vheader get only the background.
        if (headerView == null) return;

        // init header style
        if (headerStyler == null)
            headerStyler = new DefaultHeaderStyler();

        if (headerStyler != null)
            headerStyler.styleHeader(headerView);
    }
}
