package v6;

import com.galsaza.AudioPro.R;

/**
 * Styles of the popups and dialogs, under the names the code uses; each is the app's R.style.
 */
public final class StyleRes {
    public static final int dialog = R.style.CustomDialog;
    public static final int dlg_favorite_anim_style = R.style.dlg_favorite_anim_style;
}
