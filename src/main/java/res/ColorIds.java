package res;

import com.galsaza.AudioPro.R;

/** Colours of the music service lists: normal, playing (highlight) and disabled titles, the options panel. */
public final class ColorIds {
    public static final int colorPrimary = R.color.text_color_primary;
    public static final int colorHighlight = R.color.text_color_highlight;
    public static final int colorDisabled = R.color.gray;
    public static final int textNormal = colorPrimary;
    public static final int textHighlight = colorHighlight;
    public static final int optionsPanelCollapsed = R.color.transparent;
    public static final int optionsPanelExpanded = R.color.header_bg;

    private ColorIds() {
    }
}
