/*
 * Adds three albums in turn and checks that the album reported as current is the last one added,
 * Crossing.
 */
package com.galsaza.utils;

import static org.junit.Assert.assertEquals;

import com.galsaza.model.AlbumInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Recently played: the current album is the one played last.
@RunWith(RobolectricTestRunner.class)
public class AlbumUtilsTest {

    @Test
    public void theCurrentAlbumIsTheOnePlayedLast() throws Exception {
        for (String title : new String[]{"Quiet Tide", "Lantern", "Crossing"}) {
            AlbumInfo album = new AlbumInfo();
            album.title = title;
            // Each title gets its own play URI, built from its hash code, so the three albums
            // differ by URI as well as by title.
            album.playUri = "https://api.tidal.com/v1/tracks/" + title.hashCode();
            AlbumUtils.addAlbum(album);
            // Pauses 5 ms after each addition, so the three additions happen at distinct moments
            // and in order.
            Thread.sleep(5);
        }
        assertEquals("Crossing", AlbumUtils.getCurrentAlbum().title);
    }
}
