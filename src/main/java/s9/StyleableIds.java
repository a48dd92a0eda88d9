/*
 * Holds the SearchBar styleable array and three attribute indices that a SearchBar reads its
 * layout values with.
 */
package s9;

import com.galsaza.AudioPro.R;

/** The attributes a SearchBar reads from its layout. */
public final class StyleableIds {

    public static final int[] SEARCH_BAR = R.styleable.SearchBar;
    /**
     * These are indices into the TypedArray obtained with SEARCH_BAR, not resource ids.
     */
    public static final int BAR_BACKGROUND = R.styleable.SearchBar_barBackground;
    public static final int RIGHT_BUTTON_BACKGROUND = R.styleable.SearchBar_rightButtonBackground;
    public static final int RIGHT_BUTTON_TEXT = R.styleable.SearchBar_rightButtonText;

    private StyleableIds() {
    }
}
