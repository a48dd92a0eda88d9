package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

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

// The Search tab shows the history page's tips, which an empty search leaves; the words entered are searched
// in the services the speaker offers, and when none finds them (none signed in) the result page says so; the clear
// button returns to the history. Once the speaker is signed in to TIDAL, the songs that hold the words show under
// TIDAL's name, and one plays; the history then lists it.
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {
    static AutoCloseable web;

    @BeforeClass
    public static void startWeb() throws Exception {
        web = WebStandIn.launch();
    }

    @AfterClass
    public static void stopWeb() throws Exception {
        web.close();
    }

    static final String TIPS = "Find your favorite music\nSearch for song, playlist, artist, album, station or podcast\n";

    @Test
    public void noServiceFindsTheWordsTillOneIsSignedInThenItsSongPlaysOnTheSpeaker() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = Ui.startWith(speaker);
            Ui.tab(shell, 3);
            ViewGroup page = shell.findViewById(R.id.fl_result_container);
            assertEquals(TIPS, Ui.texts(page));

            Ui.search(shell, "");
            assertEquals(TIPS, Ui.texts(page)); // no words, no search
            assertEquals("Search", Ui.text(shell, R.id.tv_search));
            Ui.search(shell, "window");
            assertTrue(Ui.texts(page), Ui.await(() -> Ui.texts(page).equals("No search result\n")));
            assertEquals("window", Ui.text(shell, R.id.tv_search));

            Ui.tap(shell.findViewById(R.id.iv_clear));
            assertEquals(TIPS, Ui.texts(page));
            assertEquals("Search", Ui.text(shell, R.id.tv_search));

            Ui.tab(shell, 1);
            Browse.tap(shell, R.drawable.select_icon_menu_tidal);
            Browse.signInToTidal(shell);

            Ui.search(shell, "dockside");
            ((TabLayout) shell.findViewById(R.id.tabLayout)).getTabAt(1).select();
            Ui.await(() -> Ui.texts(page).contains("Dockside Waltz"));
            String found = Ui.texts(page);
            assertTrue(found, found.contains("TIDAL") && found.contains("Dockside Waltz") && !found.contains("Crossing"));
            Browse.tapRow(shell.findViewById(R.id.recyclerView), "Dockside Waltz");
            assertEquals("https://api.tidal.com/v1/tracks/1005", speaker.playingUri());
            // the playing track's options: it can be paused, and is liked as a track, not a video
            ViewGroup rows = shell.findViewById(R.id.recyclerView);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (Ui.texts(rows.getChildAt(i)).contains("Dockside Waltz")) rows.getChildAt(i).findViewById(R.id.nextArrow).performClick();
            }
            StartApp.idle(2000);
            View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("Pause", ((TextView) options.findViewById(R.id.play)).getText().toString());
            assertEquals("Add to favorites", ((TextView) options.findViewById(R.id.like)).getText().toString());
            Ui.tap(shell.findViewById(R.id.iv_clear));
            assertTrue(Ui.texts(page), Ui.await(() -> Ui.texts(page).startsWith("Recent searches\nDockside Waltz\n")));
        } finally {
            speaker.stop();
        }
    }
}
