package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galsaza.AudioPro.R;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
            speaker.share.open("Attic Share");
            speaker.share.add("Blue Hour", "Lantern", "Ada Quill", "ID3 Lantern".getBytes(StandardCharsets.UTF_8));
            speaker.share.add("Blue Hour", "Slow River", "Ada Quill", "ID3 Slow River".getBytes(StandardCharsets.UTF_8));
            speaker.share.add("Ferry Songs", "North Pier", "Ben Orrin", "ID3 North Pier".getBytes(StandardCharsets.UTF_8));
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            View screen = MyMusic.open(shell, speaker.getName());
            String rows = Browse.texts(Browse.shownWith(screen, R.id.vlist, "Home Music Share"));
            assertTrue(rows, rows.contains("1Number"));

            MyMusic.tap(screen, R.id.vlist, "Home Music Share");
            MyMusic.tapRow(shell, "Attic Share");
            String albums = MyMusic.await(shell, "Blue Hour");
            assertTrue(albums, albums.contains("Attic Share"));
        } finally {
            speaker.stop();
        }
    }
}
