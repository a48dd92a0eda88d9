package support;

import com.galsaza.AudioPro.R;

/** Colours of the common pages, dialogs, loading views and list rows (normal and playing text, highlight). */
public final class ColorRes {

    public static final int background = R.color.content_bg;
    public static final int divider = R.color.vlist_sperator_gray;
    public static final int highlight_color = R.color.text_color_highlight;
    public static final int highlightColor = highlight_color;
    public static final int normalColor = R.color.text_color_primary;
    public static final int normalText = R.color.normalTitle;
    public static final int playingText = R.color.playingTitle;
    public static final int listItemPrimaryTextColor = R.color.text_color_primary;
    public static final int listItemPlayingTextColor = R.color.text_color_highlight;

    private ColorRes() {
    }
}
