package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galsaza.AudioPro.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Job 50: TIDAL from the Browse tab: the sign-in page opens TIDAL's web sign-in in the browser, whose redirect brings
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
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            View screen = shell.getWindow().getDecorView();
            Browse.chooseSpeakerAndBrowse(shell, speaker.getName());
            int tidal = Browse.rows(shell).indexOf(R.drawable.select_icon_menu_tidal);
            Browse.tapAt(shell, tidal);

            Browse.awaitShown(screen, R.id.button_title_login).performClick();
            Application app = RuntimeEnvironment.getApplication();
            Uri signIn = shadowOf(app).getNextStartedActivity().getData();
            assertEquals("login.tidal.com", signIn.getHost());
            browserSignsIn(signIn);
            StartApp.idle(3000);

            Browse.tapAt(shell, tidal);
            Browse.await(screen, R.id.vlist, "Featured");
            Browse.tapRow(Browse.shownWith(screen, R.id.vlist, "Featured"), "Featured");
            String featured = Browse.await(screen, R.id.vlist, "Night Ferry");
            assertTrue(featured, featured.contains("Evening Calm") && featured.contains("Blue Hour"));
            Browse.tapRow(Browse.shownWith(screen, R.id.vlist, "Night Ferry"), "Salt and Glass");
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

    /** What the browser does with TIDAL's sign-in page: the user's name and password sent, the redirect opened. */
    static void browserSignsIn(Uri page) throws Exception {
        StringBuilder form = new StringBuilder("username=" + WebStandIn.USER + "&password=" + WebStandIn.PASSWORD);
        for (String k : new String[] {"client_id", "redirect_uri", "state"}) {
            form.append('&').append(k).append('=').append(URLEncoder.encode(page.getQueryParameter(k), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://login.tidal.com/authorize").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, c.getResponseCode());
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
        back.setComponent(back.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        Robolectric.buildActivity(Class.forName(back.getComponent().getClassName()).asSubclass(Activity.class), back).setup();
    }
}
