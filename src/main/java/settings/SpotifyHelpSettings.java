package settings;

import com.blankj.utilcode.util.SPUtils;

/** Whether the Spotify help page is shown again (the user's "don't show again" choice). */
public final class SpotifyHelpSettings {

    private static final String STORE = "spotify_help";
    private static final String KEY_SHOW = "show_help";

    private SpotifyHelpSettings() {
    }

    public static void setShowHelp(boolean show) {
        SPUtils.getInstance(STORE).put(KEY_SHOW, show);
    }
}
