package res;

import com.galsaza.AudioPro.R;

/**
 * Strings of the radio pages, under the names the code reads them by; each is the app's R.string of the same text.
 */
public final class Strings {
    public static final int emptyListTip = R.string.empty_list_tip;
    public static final int emptyTip = R.string.empty_tip;
    public static final int more = R.string.more;
    public static final int playButton = R.string.play_button;
    public static final int premiumButton = R.string.premium_button;
    public static final int premiumTip = R.string.premium_tip;
    public static final int queueButton = R.string.queue_button;
}
