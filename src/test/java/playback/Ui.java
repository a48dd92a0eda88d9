package playback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions;
import com.galsaza.view.pagesmsccenter.AllPlayControlActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

/** What a user does in the playback tests: the main shell's tabs, the speaker's row, views by id, a drag. */
public final class Ui {
    private Ui() {
    }

    /** From the launcher to the main shell, then the speaker chosen by a tap on its row in the Devices tab. */
    public static MusicContentPagersActivity startWith(SpeakerStandIn speaker) throws Exception {
        MusicContentPagersActivity shell = StartApp.toMainShell(false);
        tab(shell, 2);
        row(shell, speaker).findViewById(R.id.vsong_album).performClick();
        StartApp.idle(1500);
        return shell;
    }

    /** The speaker's row in the Devices tab. */
    static View row(MusicContentPagersActivity shell, SpeakerStandIn speaker) throws Exception {
        ViewGroup list = shell.findViewById(R.id.vdevice_list);
        for (int n = 0; n < 20; n++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(speaker.getName())) return list.getChildAt(i);
            }
            StartApp.idle(500);
        }
        throw new AssertionError("no row names " + speaker.getName());
    }

    /** The device options of the speaker, as the settings button of its row in the Devices tab opens them. */
    public static DlgDevSettingOptions.DlgOptions options(MusicContentPagersActivity shell, SpeakerStandIn speaker)
        throws Exception {
        tab(shell, 2);
        tap(row(shell, speaker).findViewById(R.id.vmenu_setting_device));
        return (DlgDevSettingOptions.DlgOptions) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Tab i of the shell: 0 Favorite, 1 Browse, 2 Device, 3 Search, 4 Settings. */
    public static void tab(MusicContentPagersActivity shell, int i) throws Exception {
        ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(i).performClick();
        StartApp.idle(1000);
    }

    /** The Search tab: its box tapped, the words typed and searched; the result page. */
    public static ViewGroup search(MusicContentPagersActivity shell, String words) throws Exception {
        tab(shell, 3);
        tap(shell.findViewById(R.id.rl_search1));
        EditText box = shell.findViewById(R.id.et_input);
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return shell.findViewById(R.id.fl_result_container);
    }

    /**
     * The play bar tapped: the play view, once it names the song; then its "more" button: the menu, once it lists its
     * rows.
     */
    public static PopupWindow playViewMore(MusicContentPagersActivity shell, String song) throws Exception {
        tap(shell.findViewById(R.id.vfooter));
        StartApp.follow(false);
        Activity full = StartApp.top();
        assertTrue(String.valueOf(full), full instanceof AllPlayControlActivity);
        assertTrue(await(() -> text(full, R.id.vsong_name).equals(song)));
        StartApp.idle(2000);
        tap(full.findViewById(R.id.vsong_operate_more));
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = more.getContentView().findViewById(R.id.vlist);
        assertTrue(texts(rows), await(() -> texts(rows).contains("Add to playlist\n")));
        return more;
    }

    /** Taps the view and lets the app and the speaker answer. */
    public static void tap(View v) throws Exception {
        if (v == null) throw new AssertionError("no view to tap");
        v.performClick();
        StartApp.idle(1500);
    }

    /** A drag of the bar's thumb to value, as its listener sees one. */
    public static void drag(SeekBar bar, int value) throws Exception {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(value);
        l.onProgressChanged(bar, value, true);
        l.onStopTrackingTouch(bar);
        StartApp.idle(1500);
    }

    /**
     * A pull down the refresh layout, as a finger does it; Robolectric draws no frame, so the end of the spinner's
     * animation, which Android's drawing tells the spinner, is told here.
     */
    public static void pull(ViewGroup refresh) throws Exception {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ImageView) {
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(refresh.getChildAt(i));
            }
        }
        StartApp.idle(1500);
    }

    /** Waits (up to 10 s of the app's clock) until it holds. */
    public static boolean await(BooleanSupplier condition) throws Exception {
        for (int n = 0; n < 20 && !condition.getAsBoolean(); n++) StartApp.idle(500);
        return condition.getAsBoolean();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts shown under v, one a line (empty ones left out). */
    public static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
