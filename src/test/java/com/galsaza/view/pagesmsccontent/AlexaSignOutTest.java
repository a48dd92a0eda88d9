/*
 * Robolectric tests of the Alexa row in the Browse tab. They use a web server opened once per
 * class and a speaker started per test. The first test signs the speaker's Alexa out through a
 * confirmation dialog and checks that its Amazon token becomes empty. It then completes an Amazon
 * web sign-in by handing the redirect to the WebView's client and checks that a new token starting
 * "Atza|" arrives. The second test removes the current device while the Alexa check is pending and
 * expects a timeout toast from the sign-in button.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import setup.SetupRun;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The Browse tab's Alexa row of a speaker whose Alexa is signed in opens its voice page; Sign Out, confirmed,
// signs the speaker's Alexa out of Amazon, and the page offers the sign-in again, whose Amazon sign-in gives the
// speaker new tokens and shows what to ask Alexa.
@RunWith(RobolectricTestRunner.class)
public class AlexaSignOutTest {
    /**
     * Shared by both tests: assigned before the first test and closed after the last, so each
     * test's app and speaker reach the same server.
     */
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
    public void signOutSignsTheSpeakersAlexaOutAndInAgain() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        // Alexa is on and already holds a token, so the row opens the voice page rather than the
        // sign-in offer, as the first assertion checks.
        speaker.alexa(true);
        speaker.alexaSignedIn("Atza|standin");
        ShadowChoreographer.setPaused(true); // frames as the clock runs: a spinner turns while the speaker signs in
        // While paused, frames run only as the looper clock advances, one every 16 ms, so
        // StartApp.idle(1000) runs about 62 frames.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            Browse.chooseSpeakerAndBrowse(shell, speaker.getName());
            Browse.tap(shell, R.drawable.select_icon_menu_amazon);
            View page = Browse.page(shell);
            assertTrue(Browse.texts(page), Browse.texts(page).contains("Press and hold the Alexa icon"));

            // On the signed-in page vbtn_prev is Sign Out; it opens a dialog, and voption in the
            // latest dialog confirms it.
            Browse.shown(page, R.id.vbtn_prev).performClick();
            StartApp.idle(1000);
            ShadowDialog.getLatestDialog().findViewById(R.id.voption).performClick();
            StartApp.idle(3000);
            // An empty token after 3 s of idle shows that the speaker was told to drop its Amazon
            // sign-in.
            assertEquals("", speaker.amazonToken());
            // The page is looked up again because the Browse container may have put a new page on
            // top.
            page = Browse.page(shell);
            assertTrue(Browse.texts(page), Browse.texts(page).contains("Sign in with Amazon"));

            // shownWith picks the vbtn_prev that shows this text, since a page further down can
            // hold a view with the same id.
            Browse.shownWith(page, R.id.vbtn_prev, "Sign in with Amazon").performClick();
            StartApp.idle(2000);
            // The Amazon sign-in opens in a WebView somewhere in the shell's window, found by a
            // depth-first walk.
            WebView amazon = webView(shell.getWindow().getDecorView());
            String back = SetupRun.signInOnAmazon(Uri.parse(shadowOf(amazon).getLastLoadedUrl()));
            // Passing the redirect to the WebView's client stands for the page navigating there,
            // which lets the app read the sign-in result.
            shadowOf(amazon).getWebViewClient().shouldOverrideUrlLoading(amazon, back);
            StartApp.idle(4000);
            assertTrue(speaker.amazonToken(), speaker.amazonToken().startsWith("Atza|"));
            assertTrue(Browse.texts(Browse.page(shell)), Browse.texts(Browse.page(shell)).contains("What's the weather"));
        } finally {
            // Stopping in finally means a failed assertion still leaves no speaker running for the
            // next test.
            speaker.stop();
        }
    }

    @Test
    public void signInAfterTheSpeakerLeftDuringTheAlexaCheckShowsATip() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.alexa(true);
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            Browse.chooseSpeakerAndBrowse(shell, speaker.getName());
            GridView grid = shell.findViewById(R.id.gview);
            int at = Browse.rows(shell).indexOf(R.drawable.select_icon_menu_amazon);
            grid.performItemClick(grid.getChildAt(at), at, at); // asks the speaker whether Alexa is signed in
            // the speaker leaves before it answers: there is no current device when the sign-in page opens
            WAApplication.deviceManager.onDeviceRemovedByUuid(WAApplication.instance.currentDevice.uuid);
            StartApp.idle(3000);
            Browse.shownWith(Browse.page(shell), R.id.vbtn_prev, "Sign in with Amazon").performClick();
            StartApp.idle(3000);
            // With no current device, the sign-in cannot reach a speaker and ends in this toast
            // after the wait.
            assertEquals("Time out, please retry", ShadowToast.getTextOfLatestToast());
        } finally {
            speaker.stop();
        }
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if the tree holds
     * none.
     */
    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        // The instanceof test sits in the loop condition, so a leaf that is not a WebView skips
        // the loop and returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
