package base;

import com.galsaza.AudioPro.R;

/** Icons of the common title bar, and the nine-patch that tinted bubbles are drawn from. */
public final class IconResources {

    public static final int common_ic_nav_20_arrow_left_regular = R.drawable.common_ic_nav_20_arrow_left_regular;
    public static final int common_ic_nav_24_more_ver = R.drawable.common_ic_nav_24_more_ver;
    public static final int common_ic_sort_outlined = R.drawable.common_ic_sort_outlined;
    public static final int NINE_PATCH = R.drawable.common_bg_nine_patch;

    private IconResources() {
    }
}
