package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The playback facility as a source's track menu calls it: the menu of a TIDAL song found by the Search tab
// plays it on the speaker, and while it plays, the same menu's Pause pauses the speaker.
@RunWith(RobolectricTestRunner.class)
public class PlaybackMenuTest {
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
    public void aTracksMenuPlaysItOnTheSpeakerAndPausesIt() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = Browse.open(speaker, R.drawable.select_icon_menu_tidal);
            Browse.signInToTidal(shell);

            ViewGroup page = Ui.search(shell, "harbor");
            ((TabLayout) shell.findViewById(R.id.tabLayout)).getTabAt(1).select();
            assertTrue(Ui.texts(page), Ui.await(() -> Ui.texts(page).contains("Crossing")));

            PopupWindow menu = menuOf(shell, "Crossing");
            assertEquals("Crossing", ((TextView) menu.getContentView().findViewById(R.id.track_name)).getText().toString());
            Ui.tap(menu.getContentView().findViewById(R.id.play));
            assertEquals("https://api.tidal.com/v1/tracks/1004", speaker.playingUri());
            assertTrue(speaker.nowPlaying(), Ui.await(() -> speaker.nowPlaying().endsWith(" PLAYING")));

            // the play bar names the track and shows it playing, as the app's state of the speaker has it
            assertTrue(Ui.await(() -> Ui.text(shell, R.id.vsong_name).equals("Crossing")
                && "PLAYING".equals(WAApplication.instance.currentDevice.devInfoExt.getDlnaPlayStatus())));
            menu = menuOf(shell, "Crossing");
            TextView pause = menu.getContentView().findViewById(R.id.play);
            assertEquals(shell.getString(R.string.pause), pause.getText().toString());
            Ui.tap(pause);
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().endsWith(" PAUSED_PLAYBACK"));
        } finally {
            speaker.stop();
        }
    }

    /** The menu that the arrow of the result row showing the title opens. */
    static PopupWindow menuOf(MusicContentPagersActivity shell, String title) throws Exception {
        ViewGroup rows = shell.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Ui.texts(rows.getChildAt(i)).endsWith("\n" + title + "\n")) {
                Ui.tap(rows.getChildAt(i).findViewById(R.id.nextArrow));
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            }
        }
        throw new AssertionError("no row shows " + title + " in " + Ui.texts(rows));
    }
}
