package app.attrs;

import com.galsaza.AudioPro.R;

/**
 * The attribute sets custom views read from their layouts, in the order the views read them by
 * index (see res/values/attrs.xml).
 */
public final class StyleableAttrs {

    /** RUDY_TitleIndicator: background, footer color, footer line and triangle height, text sizes. */
    public static final int[] titleIndicator = R.styleable.TitleIndicator;

    /** SimpleProgressBar: background, color, colors, fixed stroke, scale, stroke width, sweeps, speed. */
    public static final int[] simpleProgressBar = R.styleable.SimpleProgressBar;

    private StyleableAttrs() {
    }
}
