package account;

import android.content.res.Resources;

/**
 * Spacing of the Deezer album and playlist grids, in pixels of the screen.
 */
public final class LayoutDimens {
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
    public static final int gridPadding = Math.round(16 * DENSITY);
    public static final int gridSpacing = Math.round(12 * DENSITY);
    public static final int horizontalSpacing = Math.round(12 * DENSITY);
    public static final int sidePadding = Math.round(16 * DENSITY);

    private LayoutDimens() {
    }
}
