/*
 * Checks start-up end to end: StartApp.toMainShell goes from the launcher to
 * MusicContentPagersActivity, and the device list is then polled until the speaker's name appears.
 * texts flattens a view tree into its visible text for that search.
 */
package com.galsaza.app;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The application starts its discovery, the launcher's splash opens the main shell, its device list shows
// the speaker found on this machine.
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    static AutoCloseable web;

    @BeforeClass
    public static void startWeb() throws Exception {
        web = WebStandIn.launch();
    }

    @AfterClass
    public static void stopWeb() throws Exception {
        web.close();
    }

    @Test
    public void theLauncherOpensTheMainShellWhoseDeviceListNamesTheSpeakerDiscoveryFound() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            String shown = "";
            // At most 20 polls 500 ms apart (about 10 s), stopping as soon as the name is shown.
            for (int i = 0; i < 20 && !shown.contains(speaker.getName()); i++) {
                StartApp.idle(500);
                shown = texts(shell.findViewById(R.id.vdevice_list));
            }
            assertTrue(shown, shown.contains(speaker.getName()));
        } finally {
            speaker.stop();
        }
    }

    /**
     * Depth-first: a TextView, Buttons included, gives its text plus a newline, and a ViewGroup
     * concatenates its children in order. Any other view gives "".
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
