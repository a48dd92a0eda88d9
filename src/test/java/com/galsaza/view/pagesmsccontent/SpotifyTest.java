/*
 * Opens the Browse tab's Spotify row and checks that the steps screen shows the Spotify Connect
 * instructions. With no Spotify app present, its first button shows a toast and starts no
 * activity. The test then registers a Spotify launcher activity with Robolectric's package manager
 * and taps the same button again, expecting that activity to be started.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The Browse tab's Spotify row shows how to play to the speaker with Spotify Connect and hands over to the
// Spotify app, or says that it is not installed.
@RunWith(RobolectricTestRunner.class)
public class SpotifyTest {
    /**
     * Started once before the class's tests and closed once after them.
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
    public void theSpotifyRowShowsTheConnectStepsAndOpensTheSpotifyApp() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            Browse.chooseSpeakerAndBrowse(shell, speaker.getName());
            Browse.tap(shell, R.drawable.sourcemanage_sourcehome_010_default);
            StartApp.follow(false);
            Activity steps = StartApp.top();
            String shown = Browse.texts(steps.getWindow().getDecorView());
            assertTrue(shown, shown.contains("Spotify Connect") && shown.contains("Select your speaker"));

            steps.findViewById(R.id.btn_first).performClick();
            assertEquals("Find no Spotify, would like to download", ShadowToast.getTextOfLatestToast());
            // A null here means the first tap started no activity at all.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            ComponentName spotify = new ComponentName("com.spotify.music", "com.spotify.music.MainActivity");
            // The activity gets a MAIN/LAUNCHER filter, the pair Android's package manager uses to
            // find a package's launch activity.
            apps.addActivityIfNotPresent(spotify);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            apps.addIntentFilterForActivity(spotify, launcher);
            steps.findViewById(R.id.btn_first).performClick();
            // The same button, tapped again on the same screen, now starts exactly the registered
            // component.
            assertEquals(spotify, shadowOf(steps).getNextStartedActivity().getComponent());
        } finally {
            speaker.stop();
        }
    }
}
