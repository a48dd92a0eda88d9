/*
 * Opens the vendor radio from the Browse tab with the web server running, waits for the station
 * list to load, and taps one station. The check is on what the speaker was asked to play, so the
 * tap has to reach the speaker and not just change the page.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The vendor's internet radio from the Browse tab: its page lists the stations the radio cloud offers, and
// the one tapped plays on the speaker.
@RunWith(RobolectricTestRunner.class)
public class InternetRadioTest {
    /**
     * Handle to the web server that supplies the station list, opened before the test and closed
     * after it.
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
    public void theRadioPageListsTheCloudsStationsThatPlayOnTheSpeaker() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = Browse.open(speaker, R.drawable.select_icon_menu_zentalia_radio);
            View screen = shell.getWindow().getDecorView();
            // Waits for one station, then checks another in the same text, so both come from a
            // single loaded list.
            String stations = Browse.await(screen, R.id.recycler_id, "Coastal Chill");
            assertTrue(stations, stations.contains("Morning Classics"));
            Browse.tapRow(Browse.shownWith(screen, R.id.recycler_id, "Morning Classics"), "Morning Classics");
            // The speaker reports the stream address of the tapped station as what it is playing.
            assertEquals("https://radio.cloud.example/stream/zr2.mp3", speaker.playingUri());
        } finally {
            speaker.stop();
        }
    }
}
