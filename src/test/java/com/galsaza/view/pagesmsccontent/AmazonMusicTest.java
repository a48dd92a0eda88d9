package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.galsaza.AudioPro.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Amazon Music from the Browse tab: the speaker signs in with the user's name and password (a wrong password
// fails and the sign-in page stays), the service's page lists its play lists, albums and stations, and a play list's
// track plays on the speaker; the Search tab lists the service's songs that match, and one tapped plays.
@RunWith(RobolectricTestRunner.class)
public class AmazonMusicTest {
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
    public void theSpeakerSignsInToAmazonMusicAndPlaysAPlayListsTrack() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = Browse.open(speaker, R.drawable.prime_music_icon);
            View screen = shell.getWindow().getDecorView();

            Browse.signIn(screen, R.id.input_user, R.id.input_psd, R.id.button_title_login, "not-the-password");
            assertEquals(shell.getString(R.string.log_failed), ShadowToast.getTextOfLatestToast());
            assertNotNull(Browse.shown(screen, R.id.input_user));
            Browse.signIn(screen, R.id.input_user, R.id.input_psd, R.id.button_title_login, WebStandIn.PASSWORD);
            String home = Browse.await(screen, R.id.channel_list, "Road Trip");
            assertTrue(home, home.contains("Road Trip"));

            Browse.tapRow(Browse.shownWith(screen, R.id.channel_list, "Road Trip"), "Road Trip");
            Browse.await(screen, R.id.channel_list, "Low Tide");
            Browse.tapRow(Browse.shownWith(screen, R.id.channel_list, "Low Tide"), "Low Tide");
            assertEquals("https://api.music.amazon.dev/v1/me/tracks/tr1/stream", speaker.playingUri());

            ViewGroup results = playback.Ui.search(shell, "neon");
            ((TabLayout) shell.findViewById(R.id.tabLayout)).getTabAt(1).select();
            assertTrue(playback.Ui.texts(results), playback.Ui.await(() -> playback.Ui.texts(results).contains("Neon Rain")));
            Browse.tapRow(shell.findViewById(R.id.recyclerView), "Neon Rain");
            assertEquals("https://api.music.amazon.dev/v1/me/tracks/tr3/stream", speaker.playingUri());
        } finally {
            speaker.stop();
        }
    }
}
