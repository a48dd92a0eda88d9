package base;

import com.galsaza.AudioPro.R;

/** The search icon of the common title bar. */
public final class SearchResources {

    public static final int common_ic_nav_24_search = R.drawable.common_ic_nav_24_search;

    private SearchResources() {
    }
}
