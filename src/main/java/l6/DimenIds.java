package l6;

import com.galsaza.AudioPro.R;

/**
 * Dimensions of the music service lists and pop-ups, under the names their code uses; each is the app's R.dimen.
 */
public final class DimenIds {
    public static final int bottomInset = R.dimen.popup_bottom_padding;
    public static final int bottomPadding = R.dimen.popup_bottom_padding;
    public static final int headerBottom = R.dimen.header_bottom;
    public static final int headerFirstTop = R.dimen.header_first_top;
    public static final int optionItemHeight = R.dimen.option_item_height;
    public static final int popupBottomPadding = R.dimen.popup_bottom_padding;
    public static final int width_24 = R.dimen.common_dp_24;

    private DimenIds() {
    }
}
