package support;

import com.galsaza.AudioPro.R;

/** Enter and exit animations of the common dialogs: sliding from the bottom or the top, or fading in the centre. */
public final class AnimRes {

    public static final int bottomEnter = R.anim.dlg_bottom_in;
    public static final int bottomExit = R.anim.dlg_bottom_out;
    public static final int topEnter = R.anim.dlg_top_in;
    public static final int topExit = R.anim.slide_out_to_top;
    public static final int centerEnter = R.anim.fragment_enter;
    public static final int centerExit = R.anim.dlg_fade_out;

    private AnimRes() {
    }
}
