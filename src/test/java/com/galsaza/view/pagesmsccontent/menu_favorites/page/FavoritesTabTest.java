/*
 * Drives the Favorites tab through the shared Ui helpers against a speaker from StartApp. The
 * speaker is first given a playing queue and a preset in slot 2, then the app is started on it.
 * The tab's list is read as newline-joined text. Until a pull refreshes it, the list holds only
 * the empty recently played section; after the pull the presets section leads it. A tap on a
 * preset row is then checked both on the speaker and in the play bar.
 */
package com.galsaza.view.pagesmsccontent.menu_favorites.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The Favorites tab, pulled to refresh, shows the speaker's presets by key and the empty recently played;
// a preset's tap plays it.
@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {

    @Test
    public void thePullShowsThePresetsAndATapPlaysOne() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        // The speaker is stopped in the finally block, so a failed assertion does not leave it
        // running into the next test.
        try {
            speaker.playTracks("Morning", "Song One", "Artist A");
            speaker.savePreset(2, "Evening", "Night Song", "Artist N", "Late Song", "Artist L");
            MusicContentPagersActivity shell = Ui.startWith(speaker);
            Ui.tab(shell, 0);
            ViewGroup list = shell.findViewById(R.id.favorites_rv);
            assertEquals("Recently Played\nSee All\nNothing here yet\nMusic you listen will appear here\n", Ui.texts(list));

            Ui.pull(shell.findViewById(R.id.favorites_refresh));
            assertTrue(Ui.texts(list), Ui.await(() -> Ui.texts(list).startsWith("Presets\nSee All\nEmpty\nEvening\nEmpty\n")));
            ViewGroup presets = list.getChildAt(0).findViewById(R.id.item_favorites_reveal_children_rv);
            // The preset rows read Empty, Evening, Empty, so child 1 is the Evening preset saved
            // in slot 2 above.
            Ui.tap(presets.getChildAt(1));
            // startsWith is used, so only the preset's name, the marker after it and its first
            // song have to match the speaker's now-playing line.
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().startsWith("Evening #1 Night Song"));
            assertTrue(Ui.await(() -> Ui.text(shell, R.id.vsong_name).equals("Night Song")));
        } finally {
            speaker.stop();
        }
    }
}
