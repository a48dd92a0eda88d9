package settings2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.robolectric.RuntimeEnvironment;

import start.StartApp;

/** The way to the device settings pages: the speaker's row in the Devices tab, its settings button. */
public final class DeviceSettings {
    private DeviceSettings() {
    }

    /** The Devices tab, then the settings button of the speaker's row: the device options' list. */
    public static ListView deviceOptions(MusicContentPagersActivity shell) throws Exception {
        ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
        View button = null;
        for (int i = 0; i < 20 && button == null; i++) {
            StartApp.idle(500);
            button = shell.findViewById(R.id.vdevice_list).findViewById(R.id.vmenu_setting_device);
        }
        assertNotNull("the speaker's row", button);
        button.performClick();
        StartApp.idle(1000);
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(R.id.vlist);
    }

    /** Taps the options row titled title, then opens what it started; the activity on top. */
    public static Activity choose(ListView options, String title) throws Exception {
        for (int pos = 0; pos < options.getCount(); pos++) {
            View row = options.getAdapter().getView(pos, null, options);
            if (text(row).contains("|" + title + "|")) {
                options.performItemClick(row, pos, options.getAdapter().getItemId(pos));
                StartApp.idle(1000);
                StartApp.follow(false);
                StartApp.idle(1000);
                return StartApp.top();
            }
        }
        throw new AssertionError("no options row " + title);
    }

    /** A finger's tap on v (down and up at its middle), which a view that checks isPressed() takes as a person's. */
    static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the row of list whose texts hold text. */
    static void tapRow(ListView list, String text) {
        for (int pos = 0; pos < list.getCount(); pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            if (text(row).contains(text)) {
                list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts shown under v, each between bars. */
    static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return "|" + ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getCount(); i++) sb.append(text(list.getAdapter().getView(i, null, list)));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Waits (app clock and wall clock) until the screen shows want, at most ms; the texts shown. */
    static String await(Activity a, String want, long ms) throws Exception {
        String shown = "";
        for (long t = 0; t <= ms && !shown.contains(want); t += 250) {
            StartApp.idle(250);
            shown = text(a.getWindow().getDecorView());
        }
        return shown;
    }
}
