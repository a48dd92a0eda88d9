package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// TuneIn from the Browse tab: TuneIn's home page lists a station and the genres, a genre's page its stations
// and programs, and a station plays on the speaker, which gets its stream from TuneIn; a program's page lists its
// episodes, and one tapped plays. A custom URL, named, plays on the speaker too, and its row in the list, tapped,
// plays it again.
@RunWith(RobolectricTestRunner.class)
public class TuneInTest {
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
    public void tuneInsHomeAndAGenreListStationsThatPlayOnTheSpeaker() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            View screen = shell.getWindow().getDecorView();
            Browse.chooseSpeakerAndBrowse(shell, speaker.getName());
            Browse.tap(shell, R.drawable.select_icon_menu_tune);
            Browse.await(screen, R.id.vlist, "TuneIn");
            String url = "http://streams.example.org/night-owl.mp3";
            Browse.tapRow(Browse.shownWith(screen, R.id.vlist, "Custom URL"), "Custom URL");
            EditText uri = (EditText) Browse.awaitShown(screen, R.id.edit_uri);
            uri.setText(" " + url); // pasted with a space before it
            assertTrue(Browse.shown(screen, R.id.btn_play).isEnabled());
            Browse.shown(screen, R.id.btn_play).performClick();
            Dialog name = ShadowDialog.getLatestDialog();
            ((EditText) name.findViewById(R.id.et_input)).setText("Night Owl");
            name.findViewById(R.id.vconfirm).performClick();
            StartApp.idle(2000);
            assertEquals(" " + url + " PLAYING", speaker.nowPlaying());
            ListView saved = Browse.shown(screen, R.id.list_history);
            assertTrue(saved.getHeight() + " px", saved.getHeight() > 0 && Browse.texts(saved).contains("Night Owl"));
            speaker.playTracks("Elsewhere", "Rain", "Nobody");
            saved.getChildAt(0).performClick();
            StartApp.idle(2000);
            assertEquals(" " + url + " PLAYING", speaker.nowPlaying());
            Browse.shown(screen, R.id.custom_radio_header).findViewById(R.id.vback).performClick();
            StartApp.idle(1000);
            Browse.tapRow(Browse.shownWith(screen, R.id.vlist, "TuneIn"), "TuneIn");

            String home = Browse.await(screen, R.id.recycler_view, "Harbor Jazz FM");
            assertTrue(home, home.contains("Jazz") && home.contains("News & Talk"));
            Browse.tapRow(Browse.shownWith(screen, R.id.recycler_view, "News & Talk"), "News & Talk");
            String news = Browse.await(screen, R.id.recycler_view, "City News 24");
            assertTrue(news, !news.contains("Harbor Jazz FM"));
            Browse.tapRow(Browse.shownWith(screen, R.id.recycler_view, "City News 24"), "City News 24");
            String playing = speaker.playingUri();
            assertTrue(playing, playing.startsWith("https://api.radiotime.com/profiles/s201/media?"));

            Browse.tapRow(Browse.shownWith(screen, R.id.recycler_view, "Morning Briefing"), "Morning Briefing");
            // the program's page (the last list shown) lists its episodes below its head
            RecyclerView episodes = (RecyclerView) last(screen, R.id.recycler_view);
            for (int n = 0; n < 20 && episodes.getAdapter().getItemCount() < 3; n++) StartApp.idle(500);
            Browse.tapRow(episodes, "Tuesday's Briefing");
            playing = speaker.playingUri();
            assertTrue(playing, playing.startsWith("https://api.radiotime.com/profiles/t2022/media?"));
        } finally {
            speaker.stop();
        }
    }

    /** The last view with the id that shows on the screen (the page on top). */
    static ViewGroup last(View v, int id) {
        ViewGroup found = v.getId() == id && v.getVisibility() == View.VISIBLE ? (ViewGroup) v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewGroup in = last(((ViewGroup) v).getChildAt(i), id);
            if (in != null) found = in;
        }
        return found;
    }
}
