package scroll;

import android.widget.ListView;

/** Scrolls a list to a pixel offset from its top. */
public class ListScrollUtils {

    public static void scrollTo(ListView listView, float offset) {
        if (listView == null || listView.getCount() == 0) {
            return;
        }
        listView.setSelectionFromTop(0, -Math.round(offset));
    }
}
