package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// bralaVio from the Browse tab, for a speaker that offers it: its genres, a genre's stations, a station that
// plays on the speaker and, through its "more" sheet, goes into the favourites; the Search tab finds its stations by
// their words, and the one tapped plays.
@RunWith(RobolectricTestRunner.class)
public class BralaVioTest {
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
    public void bralaViosGenresListStationsThatPlayAndTheSearchFindsThem() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.offerService(25);
        try {
            MusicContentPagersActivity shell = Browse.open(speaker, R.drawable.select_icon_menu_bralavio);
            View screen = shell.getWindow().getDecorView();
            String genres = Browse.await(screen, R.id.channel_list, "Classical");
            assertTrue(genres, genres.contains("Rock") && !genres.contains("Opera Nights"));
            Browse.tapRow(Browse.shownWith(screen, R.id.channel_list, "Rock"), "Rock");
            String rock = Browse.await(screen, R.id.channel_list, "Garage Rock Radio");
            assertTrue(rock, !rock.contains("Baroque Hall"));
            Browse.tapRow(Browse.shownWith(screen, R.id.channel_list, "Garage Rock Radio"), "Garage Rock Radio");
            assertEquals("http://stream.bralavio.com/3101.mp3", speaker.playingUri());

            // the station's "more": added to the favourites, which the next "more" reads back from bralaVio
            assertEquals("Add to Favorites", favoriteOf(screen, "Garage Rock Radio").getText().toString());
            Ui.tap(favoriteOf(screen, "Garage Rock Radio"));
            assertEquals("Remove from Favorites", favoriteOf(screen, "Garage Rock Radio").getText().toString());

            ViewGroup page = Ui.search(shell, "opera");
            assertTrue(Ui.texts(page), Ui.await(() -> Ui.texts(page).contains("bralaVio")));
            Browse.tapRow(Browse.shown(page, R.id.recyclerView), "Opera Nights");
            assertEquals("http://stream.bralavio.com/3002.mp3", speaker.playingUri());
        } finally {
            speaker.stop();
        }
    }

    /** The favourite row of the "more" sheet that the station's row opens. */
    static TextView favoriteOf(View screen, String station) throws Exception {
        ViewGroup list = Browse.shownWith(screen, R.id.channel_list, station);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Browse.texts(list.getChildAt(i)).contains(station)) Ui.tap(list.getChildAt(i).findViewById(R.id.more));
        }
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView favorite = sheet.getContentView().findViewById(R.id.bralavio_more_favorite);
        Ui.await(() -> favorite.getVisibility() == View.VISIBLE);
        return favorite;
    }
}
