/*
 * Puts a media share on the speaker's network and checks it through My Music. The first test
 * expects the share's row with its count, then the share's album page. The second opens a song's
 * action sheet and picks Add to queue. The speaker's queue must then gain that song at the end
 * while the current track keeps playing. Both tests start from the main shell and go through the
 * Home Music Share row and the named share.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import playback.Ui;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// A media server on the network (DLNA, found by SSDP) shows in My Music's home music share and its albums are
// browsed through its ContentDirectory.
@RunWith(RobolectricTestRunner.class)
public class MediaShareTest {

    @Test
    public void theShareFoundOnTheNetworkIsListedAndItsAlbumsBrowsed() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            // open names the share, and each add puts a track with its bytes into it; two tracks
            // here share the album Blue Hour.
            speaker.share.open("Attic Share");
            speaker.share.add("Blue Hour", "Lantern", "Ada Quill", "ID3 Lantern".getBytes(StandardCharsets.UTF_8));
            speaker.share.add("Blue Hour", "Slow River", "Ada Quill", "ID3 Slow River".getBytes(StandardCharsets.UTF_8));
            speaker.share.add("Ferry Songs", "North Pier", "Ben Orrin", "ID3 North Pier".getBytes(StandardCharsets.UTF_8));
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            View screen = MyMusic.open(shell, speaker.getName());
            String rows = Browse.texts(Browse.shownWith(screen, R.id.vlist, "Home Music Share"));
            // One share is open, and the row's text joins the count to its label, giving
            // "1Number".
            assertTrue(rows, rows.contains("1Number"));

            MyMusic.tap(screen, R.id.vlist, "Home Music Share");
            MyMusic.tapRow(shell, "Attic Share");
            String albums = MyMusic.await(shell, "Blue Hour");
            // The album page also names the share it came from.
            assertTrue(albums, albums.contains("Attic Share"));
        } finally {
            speaker.stop();
        }
    }

    // A song's "Add to queue" in its action sheet puts it at the end of the queue playing; what plays goes on.
    @Test
    public void aSongsAddToQueueAppendsItToTheQueuePlaying() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            // This speaker also reports UPnPServer 1.0, which the first test does without.
            speaker.carries("UPnPServer", "1.0");
            speaker.playTracks("Morning", "Song One", "Artist A");
            speaker.share.open("Attic Share");
            speaker.share.add("Blue Hour", "Lantern", "Ada Quill", "ID3 Lantern".getBytes(StandardCharsets.UTF_8));
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            MyMusic.tap(MyMusic.open(shell, speaker.getName()), R.id.vlist, "Home Music Share");
            MyMusic.tapRow(shell, "Attic Share");
            MyMusic.tapRow(shell, "Blue Hour");
            MyMusic.await(shell, "Lantern");
            // The song row's arrow opens its action sheet as a dialog, which is read through
            // ShadowDialog next.
            Ui.tap(MyMusic.visible(MyMusic.page(shell), R.id.nextArrow));
            RecyclerView actions = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
            actions.scrollToPosition(actions.getAdapter().getItemCount() - 1); // the last one, below the others
            // Gives the list time to lay out the rows scrolled into view before they are searched.
            StartApp.idle(500);
            // Only rows laid out as children can be found and tapped, which is why the list is
            // scrolled first.
            for (int i = 0; i < actions.getChildCount(); i++) {
                if (Ui.texts(actions.getChildAt(i)).contains("Add to queue")) Ui.tap(actions.getChildAt(i));
            }
            // Waits until the queue named Morning holds more than its one starting track; the
            // wait's result is not asserted, only the checks below are.
            Ui.await(() -> speaker.titles("Morning").size() > 1);
            // Still track 1, Song One: adding to the queue did not change what plays.
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().startsWith("Morning #1 Song One"));
            assertEquals(Arrays.asList("Song One", "Lantern"), speaker.titles("Morning"));
        } finally {
            speaker.stop();
        }
    }
}
