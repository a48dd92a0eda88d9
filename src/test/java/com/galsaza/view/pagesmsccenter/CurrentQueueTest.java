/*
 * Builds a three-track queue named "Morning" on the speaker, then reaches the queue page from the
 * shell's footer and the play view's list button, each opening followed by StartApp.follow.
 * Ui.await waits for the three rows before any tap. After each delete, the checks read the
 * speaker's titles, the list text and what plays.
 */
package com.galsaza.view.pagesmsccenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The queue button of the play view lists the speaker's queue; a row's tap plays it, its delete button
// takes it out of the speaker's queue (the one playing: the next plays).
@RunWith(RobolectricTestRunner.class)
public class CurrentQueueTest {

    @Test
    public void theQueueIsListedAndATapPlaysARowAndDeleteRemovesIt() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            speaker.playTracks("Morning", "Song One", "Artist A", "Song Two", "Artist B", "Song Three", "Artist C");
            MusicContentPagersActivity shell = Ui.startWith(speaker);
            Ui.tap(shell.findViewById(R.id.vfooter));
            StartApp.follow(false);
            Ui.tap(StartApp.top().findViewById(R.id.vsong_list));
            StartApp.follow(false);
            Activity queue = StartApp.top();
            assertTrue(queue instanceof CurrPlayListActivity);
            ListView list = queue.findViewById(R.id.vlist);
            assertTrue(Ui.await(() -> list.getChildCount() == 3));
            // Ui.texts gives each row as "Artist-" and the title, on two lines.
            assertEquals("Artist A-\nSong One\nArtist B-\nSong Two\nArtist C-\nSong Three\n", Ui.texts(list));

            list.performItemClick(list.getChildAt(2), 2, 2);
            StartApp.idle(1500);
            // Rows count from 0 and nowPlaying counts from 1, so row 2 plays as "#3 Song Three".
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().startsWith("Morning #3 Song Three"));

            Ui.tap(list.getChildAt(0).findViewById(R.id.vimg_del));
            assertEquals(Arrays.asList("Song Two", "Song Three"), speaker.titles("Morning"));
            assertEquals("Artist B-\nSong Two\nArtist C-\nSong Three\n", Ui.texts(list));
            // With Song One removed, Song Three moves up a place and is reported as #2 while it
            // keeps playing.
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().startsWith("Morning #2 Song Three"));

            Ui.tap(list.getChildAt(1).findViewById(R.id.vimg_del));
            assertEquals(Arrays.asList("Song Two"), speaker.titles("Morning"));
            // Deleting Song Three, the playing row and now the last one, leaves Song Two playing
            // as #1.
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().startsWith("Morning #1 Song Two"));
        } finally {
            speaker.stop();
        }
    }
}
