package calmres;

import com.galsaza.AudioPro.R;

/**
 * Dimensions of the Calm Radio pages, under the names their code uses; each is the app's R.dimen.
 */
public final class Dimens {
    public static final int detail_top_margin = R.dimen.detail_top_margin;

    private Dimens() {
    }
}
