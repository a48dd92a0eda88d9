package res;

import com.galsaza.AudioPro.R;

/**
 * Icons of the toggle buttons, under the names the code uses; each is the app's R.drawable.
 */
public final class ToggleIconRes {
    public static final int button_icon_close = R.drawable.button_icon_close;
    public static final int passwordHidden = R.drawable.password_hidden;
    public static final int passwordVisible = R.drawable.password_visible;
}
