package res.spotify;

import com.galsaza.AudioPro.R;

/**
 * Animation style of the Spotify popups; the app's R.style.
 */
public final class SpotifyStyles {
    public static final int popupAnimation = R.style.dlg_favorite_anim_style;
}
