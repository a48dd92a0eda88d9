package s9;

import com.galsaza.AudioPro.R;

/** Dimension resources the wiimu widgets read by id. */
public class DimenResources {
    /** Space between the cells of a grid page (TabletUtils' column width). */
    public static final int gridSpacing = R.dimen.grid_spacing;
    public static final int common_dp_4 = R.dimen.common_dp_4;
    public static final int common_dp_24 = R.dimen.common_dp_24;
    /** Height of a title bar, and size of its sort and more icons. */
    public static final int title_bar_height = R.dimen.title_bar_height;
    public static final int sort_title_icon = R.dimen.sort_title_icon;
    public static final int searchBarRightMargin = R.dimen.search_bar_right_margin;
}
