package support;

import com.galsaza.AudioPro.R;

/** Colours of the common pages, dialogs and loading views. */
public final class ColorRes {

    public static final int background = R.color.content_bg;

    private ColorRes() {
    }
}
