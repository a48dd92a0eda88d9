package res;

import com.galsaza.AudioPro.R;

/**
 * Animation styles of the Spotify popups and dialogs; each is the app's R.style.
 */
public final class SpotifyAnimStyles {
    public static final int dialogAnimation = R.style.dlg_favorite_anim_style;
    public static final int popupAnimation = R.style.dlg_favorite_anim_style;
}
