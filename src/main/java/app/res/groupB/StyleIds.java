package app.res.groupB;

import com.galsaza.AudioPro.R;

/**
 * Styles of the popups and dialogs, under the names the code uses; each is the app's R.style.
 */
public final class StyleIds {
    public static final int dialogTheme = R.style.CustomDialog;
    public static final int popupAnimation = R.style.dlg_favorite_anim_style;
}
