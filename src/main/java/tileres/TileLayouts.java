package tileres;

import com.galsaza.AudioPro.R;

/**
 * Layouts of the home-page tiles, under the names the code inflates them by; each is the app's R.layout.
 */
public final class TileLayouts {
    public static final int defaultTile = R.layout.default_tile;
    public static final int gallery = R.layout.gallery;
    public static final int mixedView = R.layout.mixed_view;
    public static final int onDemandTile = R.layout.on_demand_tile;
    public static final int prompt = R.layout.prompt;
}
