package app.res.groupB;

import com.galsaza.AudioPro.R;

/**
 * Animation style of the drop-down menus; the app's R.style.
 */
public final class Styles {
    public static final int menuAnimation = R.style.pull_down_menu_style;
}
