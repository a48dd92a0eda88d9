package settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import start.StartApp;

/** What a person sees and taps on the app's screens, for the tests of the Settings tab, help and account pages. */
public final class Screens {
    private Screens() {
    }

    /** The texts shown in the view and below it, one a line. */
    public static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    public static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The main shell, once its device list (the Device tab) names the speaker that discovery found. */
    public static MusicContentPagersActivity shellWith(standin.speaker.SpeakerStandIn speaker) throws Exception {
        MusicContentPagersActivity shell = StartApp.toMainShell(false);
        for (int i = 0; i < 40 && !texts(shell.findViewById(R.id.vdevice_list)).contains(speaker.getName()); i++) {
            StartApp.idle(500);
        }
        return shell;
    }

    /** The Settings tab of the main shell (its fifth tab). */
    public static ListView settingsTab(MusicContentPagersActivity shell) throws Exception {
        ViewGroup tabs = shell.findViewById(R.id.pagerindicator);
        tabs.getChildAt(4).performClick();
        StartApp.idle(1000);
        return shell.findViewById(R.id.vfrag_setting).findViewById(R.id.vlist);
    }

    /** Scrolls the list to its row that shows the text and taps it; then opens what the tap started. */
    public static void tapRow(ListView list, String text) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.setSelection(i);
                StartApp.idle(300);
                if (!row.performClick()) list.performItemClick(row, i, list.getAdapter().getItemId(i));
                StartApp.idle(1000);
                StartApp.follow(false);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + texts(list));
    }

    /** What a web stand-in answers at the address (read as the app's https client would). */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
