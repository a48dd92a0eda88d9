/*
 * A Robolectric test signs in to TIDAL from the Browse tab and plays the featured item, so the
 * speaker plays track 1002. It then opens the play view's more menu and goes through Add to
 * playlist, Playlists and Road Trip. Success is judged twice: the app's success toast must appear,
 * and reading the play list's items back at the TIDAL address, with the app's own token, must show
 * the added track before Quiet Tide.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.PlayMoreDialog;
import com.zentalia.lpmstidal.LPMSTidalManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The play view's "more" menu of a TIDAL track playing adds it to one of the user's TIDAL play lists, picked
// from the user's play lists that the menu's page lists.
@RunWith(RobolectricTestRunner.class)
public class TrackPlaylistTest {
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
    public void theMoreMenuAddsThePlayingTrackToAPlayList() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = Browse.open(speaker, R.drawable.select_icon_menu_tidal);
            Browse.signInToTidal(shell);
            Browse.playTidalFeatured(shell);
            // This confirms the expected track is playing before the menu acts on it.
            assertEquals("https://api.tidal.com/v1/tracks/1002", speaker.playingUri());

            PopupWindow more = Ui.playViewMore(shell, "Salt and Glass");
            // The full play view is the top activity while the menu is shown; the pages the menu
            // opens appear in its decor view.
            Activity full = StartApp.top();
            assertTrue(more instanceof PlayMoreDialog);
            ViewGroup rows = more.getContentView().findViewById(R.id.vlist);
            Browse.tapRow(rows, "Add to playlist");

            View page = full.getWindow().getDecorView();
            // Each step waits for a vlist that shows the text, then taps inside the shown list
            // holding that text, because several lists with this id can exist at once.
            Browse.await(page, R.id.vlist, "Playlists");
            Browse.tapRow(Browse.shownWith(page, R.id.vlist, "Playlists"), "Playlists");
            Browse.await(page, R.id.vlist, "Road Trip");
            Browse.tapRow(Browse.shownWith(page, R.id.vlist, "Road Trip"), "Road Trip");
            assertEquals(full.getString(R.string.add_to_playlist_success), ShadowToast.getTextOfLatestToast());
            String list = get("https://api.tidal.com/v1/playlists/pl-u01/items");
            // The check needs the added title present and, comparing indexOf, placed ahead of the
            // list's existing Quiet Tide entry.
            assertTrue(list, list.contains("Salt and Glass") && list.indexOf("Salt and Glass") < list.indexOf("Quiet Tide"));
        } finally {
            speaker.stop();
        }
    }

    /** What TIDAL holds at the address, read with the app's TIDAL sign-in. */
    static String get(String address) throws Exception {
        // The request sends the bearer token of the account held by the app's TIDAL manager, so
        // the read sees that user's lists. getInputStream throws on an error status, which fails
        // the test.
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + LPMSTidalManager.getInstance().getAccount().getToken());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
