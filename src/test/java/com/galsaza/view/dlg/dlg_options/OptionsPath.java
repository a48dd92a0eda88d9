package com.galsaza.view.dlg.dlg_options;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.StartApp;

/**
 * The way a person reaches a speaker's settings: from the launcher to the main shell, the Devices tab, the settings
 * button of the speaker's row, which opens the device options; a row of those opens its page.
 */
public final class OptionsPath {
    private OptionsPath() {
    }

    /** The device options of the speaker named name, as its row's settings button opens them. */
    public static DlgDevSettingOptions.DlgOptions open(String name) throws Exception {
        MusicContentPagersActivity shell = StartApp.toMainShell(false);
        ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
        ListView list = shell.findViewById(R.id.vdevice_list);
        for (int i = 0; i < 40; i++) {
            StartApp.idle(500);
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                View button = row.findViewById(R.id.vmenu_setting_device);
                if (button != null && texts(row).contains(name)) {
                    button.performClick();
                    StartApp.idle(2000);
                    return (DlgDevSettingOptions.DlgOptions) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                }
            }
        }
        throw new AssertionError("no row names " + name + ": " + texts(list));
    }

    /** The titles of the rows the options show. */
    public static List<String> rows(DlgDevSettingOptions.DlgOptions options) {
        List<String> titles = new ArrayList<>();
        for (Object o : options.getOptionsAdapter().getItems()) titles.add(((DlgPopupOptionsItemBase) o).name);
        return titles;
    }

    /** A tap on the row titled title; what it starts is opened on top. */
    public static void tap(DlgDevSettingOptions.DlgOptions options, String title) throws Exception {
        ListView list = options.getContentView().findViewById(R.id.vlist);
        int at = rows(options).indexOf(title);
        if (at < 0) throw new AssertionError("no row " + title + " in " + rows(options));
        int position = at + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        StartApp.idle(1000);
        StartApp.follow(false);
        StartApp.idle(1500);
    }

    /** The texts that show in v, one a line. */
    public static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** A finger put on v and lifted, for views that act on touches rather than clicks. */
    public static void touch(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The tip the app showed last (a toast; the app shows one at most every 2 s). */
    public static String tip() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Waits (up to 15 s) until the screen on top shows the text; fails if it does not. */
    public static void await(String text) throws Exception {
        for (int i = 0; i < 30 && !screen().contains(text); i++) StartApp.idle(500);
        assertTrue(screen(), screen().contains(text));
    }

    /** The texts of the screen on top. */
    public static String screen() {
        return texts(StartApp.top().getWindow().getDecorView());
    }
}
