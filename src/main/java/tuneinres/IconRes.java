package tuneinres;

/** The icons of the TuneIn detail page: the description's expand arrow and the follow state. */
public final class IconRes {
    public static final int collapsedArrow = android.R.drawable.arrow_down_float;
    public static final int expandedArrow = android.R.drawable.arrow_up_float;
    public static final int followedIcon = android.R.drawable.btn_star_big_on;
    public static final int unfollowedIcon = android.R.drawable.btn_star_big_off;

    private IconRes() {
    }
}
