package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galsaza.AudioPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The Browse tab's My Music row opens My Music, whose rows count the phone's songs and open the phone's music,
// the playlists and the recently played.
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    @Test
    public void myMusicCountsThePhonesSongsAndItsRowsOpenTheirPages() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            PhoneLibrary.install();
            PhoneLibrary.add("Coastline", "Harbour Lights", "Mira Vale", "Coastline");
            PhoneLibrary.add("Nights", "Night Market", "Oren Pike", "City Nights");
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            View screen = MyMusic.open(shell, speaker.getName());
            String rows = Browse.texts(Browse.shownWith(screen, R.id.vlist, "Phone"));
            assertTrue(rows, rows.contains("2 Songs") && rows.contains("My Playlists"));

            MyMusic.tap(screen, R.id.vlist, "Phone");
            assertTrue(MyMusic.await(shell, "Night Market").contains("Harbour Lights"));
            back(shell);
            MyMusic.tap(screen, R.id.vlist, "My Playlists");
            assertTrue(MyMusic.await(shell, "No Playlist").contains("My Playlists"));
            back(shell);
            MyMusic.tap(screen, R.id.vlist, "Recently Played");
            assertTrue(MyMusic.await(shell, "No song").contains("Recently Played"));
        } finally {
            speaker.stop();
        }
    }

    /** The back button of the page on top (its title bar's, the last of the page). */
    static void back(MusicContentPagersActivity shell) throws Exception {
        MyMusic.visible(MyMusic.page(shell), R.id.vback).performClick();
        StartApp.idle(1000);
    }
}
