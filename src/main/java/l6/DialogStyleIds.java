package l6;

import com.galsaza.AudioPro.R;

/**
 * Styles of the music service dialogs and pop-ups, under the names their code uses; each is the app's R.style.
 */
public final class DialogStyleIds {
    public static final int inputDialog = R.style.CustomDialog;
    public static final int popupAnimation = R.style.dlg_favorite_anim_style;

    private DialogStyleIds() {
    }
}
