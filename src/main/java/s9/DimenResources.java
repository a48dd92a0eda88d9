package s9;

import com.galsaza.AudioPro.R;

/** Dimension resources the wiimu widgets read by id. */
public class DimenResources {
    /** Space between the cells of a grid page (TabletUtils' column width). */
    public static final int gridSpacing = R.dimen.grid_spacing;
}
