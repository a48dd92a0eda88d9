/*
 * Walks the app from the launcher to the main shell and through its tabs, a speaker's play
 * screens, popups and settings pages, tapping each control with PhoneWalk.tap as a finger would.
 * After each step, usable runs PhoneWalk.faults on the activity or popup now showing and fails on
 * the first fault line it reports. StartApp holds the stack of open activities; every step that
 * opens or closes a screen must call StartApp.follow (directly or through opened) so that
 * StartApp.top() is the screen actually in front.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;

/**
 * The screens within three touches of the start, on a phone of 360 by 740 dp, reached by a finger's taps from the
 * launcher: no control or text that shows is 0 px, off the screen, covered, without its word or in its background's
 * colour (see {@link PhoneWalk}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {
    static AutoCloseable web;

    @BeforeClass
    public static void startWeb() throws Exception {
        // Launched once per class, before Robolectric creates the application for the test method,
        // so it is already up when the app first starts.
        web = WebStandIn.launch();
    }

    @AfterClass
    public static void stopWeb() throws Exception {
        web.close();
    }

    @Test
    public void theScreensNearTheStartAreUsableOnAPhone() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            speaker.playTracks("Morning", "Song One", "Artist A", "Song Two", "Artist B");
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            ViewGroup tabs = shell.findViewById(R.id.pagerindicator);
            // Each tab in turn, as a finger taps it; by the comments below, index 1 is Browse, 2
            // Device, 3 Search and 4 Settings.
            for (int i = 0; i < tabs.getChildCount(); i++) {
                PhoneWalk.tap(tabs.getChildAt(i));
                usable(shell, "tab " + i);
            }
            // the speaker chosen in the Device tab; the play bar opens what it plays, its queue and its menu
            PhoneWalk.tap(tabs.getChildAt(2));
            PhoneWalk.tap(row(shell.findViewById(R.id.vdevice_list), speaker.getName()).findViewById(R.id.vsong_album));
            usable(shell, "play bar");
            PhoneWalk.tap(shell.findViewById(R.id.vfooter));
            Activity playing = opened(shell, "now playing");
            PhoneWalk.tap(playing.findViewById(R.id.vsong_list));
            // Back from the queue finishes it; follow then destroys it and resumes the now-playing
            // screen below it, so that screen can be tapped next.
            opened(playing, "queue").onBackPressed();
            StartApp.follow(false);
            PhoneWalk.tap(playing.findViewById(R.id.vsong_operate_more));
            // Popups open in their own window, outside the activity's decor view, so they are
            // fetched from Robolectric's record of the latest popup and checked on their own.
            usable(latestPopup(), "play view's menu");
            latestPopup().dismiss();
            playing.onBackPressed();
            StartApp.follow(false);
            // the Browse tab of the speaker, and the page of its first music service
            PhoneWalk.tap(tabs.getChildAt(1));
            usable(shell, "speaker's music services");
            // The first cell of the grid of music services.
            PhoneWalk.tap(((ViewGroup) shell.findViewById(R.id.gview)).getChildAt(0));
            StartApp.follow(false);
            usable(StartApp.top(), "first music service");
            StartApp.top().onBackPressed();
            StartApp.follow(false);
            // the speaker's options from its row
            PhoneWalk.tap(tabs.getChildAt(2));
            PhoneWalk.tap(row(shell.findViewById(R.id.vdevice_list), speaker.getName()).findViewById(R.id.vmenu_setting_device));
            usable(latestPopup(), "speaker's options");
            latestPopup().dismiss();
            // the Search tab's box
            PhoneWalk.tap(tabs.getChildAt(3));
            PhoneWalk.tap(shell.findViewById(R.id.rl_search1));
            usable(shell, "search box");
            // the Settings tab's pages
            PhoneWalk.tap(tabs.getChildAt(4));
            ViewGroup settings = shell.findViewById(R.id.vfrag_setting).findViewById(R.id.vlist);
            for (String page : new String[] {"FAQ", "App Version", "Send us feedback"}) {
                PhoneWalk.tap(row(settings, page));
                opened(shell, page).onBackPressed();
                StartApp.follow(false);
            }
        } finally {
            speaker.stop();
        }
    }

    /** The row of the list that shows the text, scrolled into sight. */
    static View row(ViewGroup list, String text) throws Exception {
        // Up to 40 passes: each scans the rows now laid out, then scrolls a ListView 300 px and
        // lets 500 ms pass. That searches about 40 × 300 = 12000 px of a ListView; any other list
        // is only waited on, in case its rows are still loading.
        for (int n = 0; n < 40; n++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    if (list instanceof android.widget.ListView) {
                        ((android.widget.ListView) list).setSelectionFromTop(((android.widget.ListView) list).getPositionForView(list.getChildAt(i)), 0);
                        StartApp.idle(300);
                    }
                    return list.getChildAt(i);
                }
            }
            if (list instanceof android.widget.ListView) ((android.widget.ListView) list).smoothScrollBy(300, 0);
            StartApp.idle(500);
        }
        throw new AssertionError("no row shows " + text);
    }

    static String texts(View v) {
        // Each text is followed by a newline, and row matches with contains, so a part of a text
        // also matches: "Song" finds a row showing "Song One".
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The screen the last tap opened, checked. */
    static Activity opened(Activity from, String name) throws Exception {
        // Opens the started activity, waits 1.5 s for it to settle, and fails if the activity on
        // top is still the one the tap came from.
        StartApp.follow(false);
        StartApp.idle(1500);
        Activity a = StartApp.top();
        assertNotSame(name + " opened", from, a);
        usable(a, name);
        return a;
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void usable(Activity a, String name) {
        // The expected value is an empty list, so a failure prints every fault line under the
        // screen's name.
        assertEquals(name, Collections.emptyList(), PhoneWalk.faults(a, name));
    }

    static void usable(PopupWindow p, String name) {
        System.out.println("[phone] popup " + name);
        assertEquals(name, Collections.emptyList(), PhoneWalk.faults(p.getContentView().getRootView(), true));
    }
}
