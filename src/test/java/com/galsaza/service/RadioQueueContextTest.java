/*
 * Builds the queue context sent for a Radio Paradise stream and reads it back with parseQueue. It
 * checks that the name, the source and the single track with its play URI survive the round trip
 * unchanged.
 */
package com.galsaza.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsaza.model.AlbumInfo;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

import audio.RadioSourceBuilder;

// Radio Paradise: the stream goes to the speaker as a one-track queue context, which the
// speaker hands back as its current queue.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadioQueueContextTest {

    @Test
    public void aStreamQueuedForTheSpeakerReadsBackAsTheSameOneTrackQueue() throws Exception {
        LPPlayItem item = new LPPlayItem();
        item.setTrackId("rp-2");
        // Angle brackets and an ampersand would break XML if written raw, so getting this name
        // back exactly shows they are escaped and restored.
        item.setTrackName("Mellow <Mix> & more");
        item.setTrackArtist("Radio Paradise");
        // The & in the query must come back unchanged as the track's play URI.
        item.setTrackUrl("http://127.0.0.1/stream?bitrate=4&chan=2");

        String context = RadioSourceBuilder.buildRadioParadiseContext(item, item.getTrackName(), false);
        SourceCurrentQueueItem queue = DeviceService.parseQueue(context);

        assertEquals("Mellow <Mix> & more", queue.Name);
        assertEquals("RadioParadise", queue.Source);
        assertEquals(1, queue.tracksList.size());
        AlbumInfo track = queue.tracksList.get(0);
        assertEquals("http://127.0.0.1/stream?bitrate=4&chan=2", track.playUri);
        assertEquals("Mellow <Mix> & more", track.title);
    }
}
