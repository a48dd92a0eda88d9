package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// TIDAL from the Browse tab: the sign-in page opens TIDAL's web sign-in in the browser, whose redirect brings
// the code back to the app, and the speaker signs in with it; the featured page's track and a searched track play on
// the speaker, which loads them from the page it is given.
@RunWith(RobolectricTestRunner.class)
public class TidalTest {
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
    public void theSpeakerSignsInToTidalOnTheWebAndPlaysAFeaturedAndASearchedTrack() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = Browse.open(speaker, R.drawable.select_icon_menu_tidal);
            View screen = shell.getWindow().getDecorView();
            Uri signIn = Browse.signInToTidal(shell);
            assertEquals("login.tidal.com", signIn.getHost());

            String featured = Browse.playTidalFeatured(shell);
            assertTrue(featured, featured.contains("Evening Calm") && featured.contains("Blue Hour"));
            assertEquals("https://api.tidal.com/v1/tracks/1002", speaker.playingUri());

            shell.onBackPressed();
            StartApp.idle(1000);
            Browse.shown(screen, R.id.btn_search).performClick();
            EditText words = Browse.awaitShown(screen, R.id.vsearch);
            words.setText("dockside");
            words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            String found = Browse.await(screen, R.id.vlist, "Dockside Waltz");
            assertTrue(found, !found.contains("Crossing"));
            Browse.tapRow(Browse.shownWith(screen, R.id.vlist, "Dockside Waltz"), "Dockside Waltz");
            assertEquals("https://api.tidal.com/v1/tracks/1005", speaker.playingUri());
        } finally {
            speaker.stop();
        }
    }
}
