package statusbar;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Measures an activity's window against the screen: the whole screen height and the height the
 * content gets, which differ by the system bars (or by nothing when the content goes under them).
 */
public class StatusBarHelper {

    private final Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    /** Null without an activity or before the content is laid out. */
    public StatusBarInfo getInfo() {
        if (activity == null || activity.getWindow() == null) return null;
        View content = activity.findViewById(android.R.id.content);
        if (content == null || content.getHeight() == 0) return null;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new StatusBarInfo(metrics.heightPixels, content.getHeight());
    }

    public static class StatusBarInfo {
        private final int windowHeight;
        private final int contentHeight;

        public StatusBarInfo(int windowHeight, int contentHeight) {
            this.windowHeight = windowHeight;
            this.contentHeight = contentHeight;
        }

        public int getWindowHeight() {
            return windowHeight;
        }

        public int getContentHeight() {
            return contentHeight;
        }
    }
}
