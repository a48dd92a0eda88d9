/*
 * Checks that with the global page turned on, a tap on the play view's title opens the speaker
 * list as its own activity, and that picking another speaker there moves the play view onto it.
 * Control goes from the main shell's device tab, through the first speaker's row and the footer
 * into the full play view, then its title and the picked row, and back with Back. The flags set in
 * product() are static and must be in place before the shell starts.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import config.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import start.StartApp;

// In a product with the global page, the play view's title of a speaker with a menu bar opens the speaker
// list on its own screen; the other speaker picked there is the one the play view shows and controls from then on.
@RunWith(RobolectricTestRunner.class)
public class GlobalPageTest {

    /**
     * Runs once before the shell is built; the static AppConfig flags it sets are not reset here.
     */
    @BeforeClass
    public static void product() {
        AppConfig.newGroupEnabled = false; // a product whose title leads to the global page
        AppConfig.globalPageEnabled = true;
        AppConfig.titleViewEnabled = true;
    }

    @Test
    public void theTitleListsTheSpeakersAndThePlayViewTakesTheOnePicked() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.capability(1); // a speaker with a menu bar
        speaker.playTracks("Morning", "Song One", "Artist A");
        // A second speaker, made directly rather than through StartApp, so this test names, starts
        // and stops it itself.
        SpeakerStandIn kitchen = new SpeakerStandIn(80, 0);
        kitchen.setName("Kitchen");
        kitchen.start();
        kitchen.playTracks("Evening", "Song Nine", "Artist Z");
        speaker.sameNetwork(kitchen);
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            Ui.tab(shell, 2);
            // Looked up only to make sure the second speaker is listed before the first one's row
            // is used.
            DeviceListTest.row(shell, "Kitchen");
            Ui.tap(DeviceListTest.row(shell, speaker.getName()).findViewById(R.id.vsong_album));
            Ui.tap(shell.findViewById(R.id.vfooter));
            StartApp.follow(false);
            Activity full = StartApp.top();
            // The title has to be enabled before it is tapped, so the wait covers both the song
            // name and the title's state.
            assertTrue(Ui.await(() -> Ui.text(full, R.id.vsong_name).equals("Song One")
                && full.findViewById(R.id.vtitle).isEnabled()));
            assertEquals(speaker.getName(), Ui.text(full, R.id.vtitle));

            Ui.tap(full.findViewById(R.id.vtitle));
            StartApp.follow(false);
            Activity page = StartApp.top();
            assertTrue(String.valueOf(page), page instanceof FragGlobalActivity);
            ViewGroup list = page.findViewById(R.id.vdevice_list);
            // Row texts end each label with a newline, so matching "Kitchen\n" does not hit a
            // longer name that starts with it.
            assertTrue(Ui.texts(list), Ui.await(() -> Ui.texts(list).contains("Kitchen\n")
                && Ui.texts(list).contains(speaker.getName() + "\n")));
            View kitchenRow = null;
            // The last row whose text holds the name is kept; if none does, kitchenRow stays null
            // and the tap below fails.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Ui.texts(list.getChildAt(i)).contains("Kitchen\n")) kitchenRow = list.getChildAt(i);
            }
            Ui.tap(kitchenRow.findViewById(R.id.vsong_album));
            // Back leaves the list and returns to the full play view, which must now show the
            // picked speaker.
            page.onBackPressed();
            StartApp.follow(false);
            assertTrue(Ui.await(() -> Ui.text(full, R.id.vsong_name).equals("Song Nine")));
            assertEquals("Kitchen", Ui.text(full, R.id.vtitle));
            Ui.tap(full.findViewById(R.id.vsong_play));
            // The play button now acts on the picked speaker: it goes to PAUSED_PLAYBACK while the
            // first one is still PLAYING.
            assertTrue(kitchen.nowPlaying(), kitchen.nowPlaying().endsWith("PAUSED_PLAYBACK"));
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().endsWith(" PLAYING"));
        } finally {
            kitchen.stop();
            speaker.stop();
        }
    }
}
