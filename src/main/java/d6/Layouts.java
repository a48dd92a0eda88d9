package d6;

import com.galsaza.AudioPro.R;

/**
 * Layouts of the music service pages, under the names their code uses; each is the app's R.layout of the same file.
 */
public final class Layouts {
    public static final int browseDetail = R.layout.browse_detail;
    public static final int detail = R.layout.detail;
    public static final int fragRadioParadiseIndex = R.layout.frag_radio_paradise_index;
    public static final int index = R.layout.index;
    public static final int item = R.layout.item;
    public static final int swipeback_layout = R.layout.swipeback_layout;

    private Layouts() {
    }
}
