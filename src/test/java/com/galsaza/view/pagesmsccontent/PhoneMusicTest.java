/*
 * Fills the phone's library with three songs in two folders and two albums, opens My Music's Phone
 * page through the MyMusic steps and checks that the songs are listed. It then sets the phone's
 * Wi-Fi address to loopback, taps a song and checks that the address the speaker is handed serves
 * the exact bytes of that song's file. The radio buttons then switch the page's listing, an album
 * row opens a page with only that album's songs, and the search box's popup narrows the list by
 * the words typed.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galsaza.AudioPro.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// My Music's Phone page lists the phone's songs (MediaStore) by song, artist, album and folder, and a song
// tapped plays on the speaker, which is handed the address where the phone serves the file.
@RunWith(RobolectricTestRunner.class)
public class PhoneMusicTest {
    /** The phone's Wi-Fi address (its media server is on this machine). */
    static void phoneOnWifiAt(String ip) throws Exception {
        // Robolectric's shadow WifiManager reports whatever connection info is set on it, so the
        // phone seems to be on Wi-Fi at the given address.
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment.getApplication()
            .getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        org.robolectric.Shadows.shadowOf(info).setInetAddress(java.net.InetAddress.getByName(ip));
        org.robolectric.Shadows.shadowOf(wifi).setConnectionInfo(info);
    }

    /** What the speaker gets from the address it was handed. */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * view of the type, or null when there is none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void thePhonesSongsAreListedAndOnePlaysOnTheSpeakerFromThePhone() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            PhoneLibrary.install();
            File harbour = PhoneLibrary.add("Coastline", "Harbour Lights", "Mira Vale", "Coastline");
            PhoneLibrary.add("Coastline", "Tidewater", "Mira Vale", "Coastline");
            PhoneLibrary.add("Nights", "Night Market", "Oren Pike", "City Nights");
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            View screen = MyMusic.open(shell, speaker.getName());
            MyMusic.tap(screen, R.id.vlist, "Phone");
            String songs = MyMusic.await(shell, "Tidewater");
            assertTrue(songs, songs.contains("Harbour Lights") && songs.contains("Night Market"));

            // This must be set before the song is tapped, because the tap is what hands the
            // speaker its address.
            phoneOnWifiAt("127.0.0.1");
            // Passing relayout1 clicks that part of the song's row rather than the row itself.
            MyMusic.tapIn(screen, R.id.content_view, "Harbour Lights", R.id.relayout1);
            String played = speaker.playingUri();
            assertTrue(played, played.startsWith("http://127.0.0.1:"));
            // Byte-for-byte equality with the file that PhoneLibrary.add wrote shows that the
            // address leads to that song.
            assertArrayEquals(Files.readAllBytes(harbour.toPath()), fetch(played));

            screen.findViewById(R.id.radio_two).performClick();
            String artists = MyMusic.await(shell, "Oren Pike");
            assertTrue(artists, artists.contains("Mira Vale"));
            screen.findViewById(R.id.radio_four).performClick();
            String folders = MyMusic.await(shell, "Nights");
            assertTrue(folders, folders.contains("Coastline"));
            screen.findViewById(R.id.radio_three).performClick();
            // Waiting for the album name City Nights makes sure the album listing has replaced the
            // folder listing. Coastline names both a folder and an album, so without this wait the
            // next tap could hit the folder row.
            MyMusic.await(shell, "City Nights");
            MyMusic.tapIn(screen, R.id.content_view, "Coastline", R.id.relayout1);
            String album = MyMusic.await(shell, "Tidewater");
            // The Coastline album holds Harbour Lights and Tidewater, while Night Market belongs
            // to City Nights, so it must not show here.
            assertTrue(album, album.contains("Harbour Lights") && !album.contains("Night Market"));

            MyMusic.visible(MyMusic.page(shell), R.id.vback).performClick();
            StartApp.idle(1000);
            MyMusic.visible(MyMusic.page(shell), R.id.vmore).performClick();
            StartApp.idle(1500);
            MyMusic.page(shell).findViewById(R.id.vsearch_box).performClick();
            // The search popup is reached through Robolectric's record of the latest popup window
            // shown, not through the screen's views.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            EditText words = find(popup.getContentView(), EditText.class);
            words.setText("tide");
            // The editor action is sent as if the keyboard's search key were pressed, so the typed
            // words are submitted.
            words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            String found = MyMusic.await(shell, "Tidewater");
            // Of the three titles, only Tidewater holds "tide".
            assertFalse(found, found.contains("Harbour Lights"));
        } finally {
            // The speaker is stopped even when an assertion fails.
            speaker.stop();
        }
    }
}
