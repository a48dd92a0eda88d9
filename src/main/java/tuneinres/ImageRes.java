package tuneinres;

/** The images of the TuneIn detail page: cover placeholder and the play button states. */
public final class ImageRes {
    public static final int loadingImage = android.R.drawable.progress_indeterminate_horizontal;
    public static final int loadingBackground = android.R.color.transparent;
    public static final int playIcon = android.R.drawable.ic_media_play;
    public static final int playingIcon = android.R.drawable.ic_media_pause;

    private ImageRes() {
    }
}
