package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.galsaza.AudioPro.R;
import com.pulltorefresh.library.view.PTRListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import settings2.DeviceSettings;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Torraria (Napster/Rhapsody) from the Browse tab: the speaker signs in with the user's name and password (a
// wrong password leaves the sign-in page), the home page shows the catalogue's genres, and a searched track plays on
// the speaker.
@RunWith(RobolectricTestRunner.class)
public class TorrariaTest {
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
    public void theSpeakerSignsInToTorrariaAndPlaysASearchedTrack() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        // Set before the Browse page opens, so the speaker reports the Rhapsody service at version
        // 1.1 when the app asks for it.
        speaker.carries("Rhapsody", "1.1");
        try {
            MusicContentPagersActivity shell = Browse.open(speaker, R.drawable.select_icon_menu_rhapsody);
            View screen = shell.getWindow().getDecorView();

            // The wrong password comes first: the toast must equal the app's own failure string,
            // and the name field must still be shown, so the page stayed on sign-in.
            Browse.signIn(screen, R.id.veditname, R.id.veditpwd, R.id.vconfirm, "not-the-password");
            assertEquals(shell.getString(R.string.torraria_Login_failed), ShadowToast.getTextOfLatestToast());
            assertNotNull(Browse.shown(screen, R.id.veditname));
            Browse.signIn(screen, R.id.veditname, R.id.veditpwd, R.id.vconfirm, WebStandIn.PASSWORD);
            // await waits until the genre grid shows Jazz and returns the grid's texts, which must
            // also hold Rock.
            String home = Browse.await(screen, R.id.browse_genres_more_grid, "Jazz");
            assertTrue(home, home.contains("Rock"));

            last(Browse.page(shell), R.id.vmore).performClick(); // the page's own (its genre tiles hold one each)
            // StartApp.idle gives the app 1500 ms to run its pending work, so the search page's
            // list exists before it is read.
            StartApp.idle(1500);
            ListView results = list(shell);
            EditText words = (EditText) results.getAdapter().getView(0, null, results); // the query field heads the list
            // Setting the text and then firing the search IME action runs the query as the
            // keyboard's search key would. The query "harbor" must find Harbor Blues but not
            // Aurora, so the results are filtered and not the whole catalogue.
            words.setText("harbor");
            words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            StartApp.idle(2000);
            String found = Browse.texts(results);
            assertTrue(found, found.contains("Harbor Blues") && !found.contains("Aurora"));
            // Tapping the found row opens its album page, which the same list helper reads once it
            // has loaded.
            Browse.tapRow(results, "Harbor Blues");
            StartApp.idle(2000);
            ListView album = list(shell);
            View cover = album.getAdapter().getView(0, null, album); // the album's header, with its play button
            // The header must span the full width of the album's list.
            assertEquals(album.getWidth(), cover.getWidth());
            tapTrack(album, "Harbor Blues");
            StartApp.idle(2000);
            assertEquals("https://api.torraria.com/v2.2/streams/tra.4", speaker.playingUri());
        } finally {
            speaker.stop();
        }
    }

    @Test
    public void theSpeakerSignsInToTorrariaForAnAlarmsMusic() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.carries("Rhapsody", "1.1");
        try {
            // Alarm Clock is chosen from the device settings of the main shell.
            // TrackAlarmTest.page looks the alarm fragment up again on each call, because a tap
            // can put a new fragment in its place.
            Activity alarm = DeviceSettings.choose(DeviceSettings.deviceOptions(StartApp.toMainShell(false)), "Alarm Clock");
            StartApp.idle(2000);
            TrackAlarmTest.page(alarm).findViewById(R.id.vmore).performClick(); // a new alarm
            StartApp.idle(1000);
            TrackAlarmTest.page(alarm).findViewById(R.id.relative_music).performClick();
            StartApp.idle(1000);
            // Picking Torraria as the alarm's music source starts another activity; after follow,
            // StartApp.top is taken as that picker.
            Browse.tapRow(TrackAlarmTest.page(alarm).findViewById(R.id.vlist), "Torraria");
            StartApp.follow(false);
            Activity picker = StartApp.top(); // the alarm's music, from the speaker chosen for it
            Browse.signIn(picker.getWindow().getDecorView(), R.id.veditname, R.id.veditpwd, R.id.vconfirm, WebStandIn.PASSWORD);
            String home = Browse.await(picker.getWindow().getDecorView(), R.id.browse_genres_more_grid, "Jazz");
            // The home texts were captured before the picker is finished, so the Rock check still
            // works after the app goes back.
            picker.finish();
            StartApp.follow(false);
            assertTrue(home, home.contains("Rock"));
        } finally {
            speaker.stop();
        }
    }

    /** The list of the Browse tab's page on top. */
    static ListView list(MusicContentPagersActivity shell) {
        // Browse.page gives the page on top. Its vlist is a pull-to-refresh wrapper, and
        // getRefreshableView returns the ListView that holds the adapter.
        return ((PTRListView) Browse.shown(Browse.page(shell), R.id.vlist)).getRefreshableView();
    }

    /** Taps the album's track (its rows come below the album's header rows). */
    static void tapTrack(ListView album, String name) throws Exception {
        // Rows are built from the adapter instead of being read from laid-out children, so a row
        // that is off screen or not yet drawn still counts. Position p is passed as both the
        // position and the id of the click.
        for (int p = 0; p < album.getAdapter().getCount(); p++) {
            View row = album.getAdapter().getView(p, null, album);
            if (Browse.texts(row).contains(name)) {
                album.performItemClick(row, p, p);
                return;
            }
        }
        // If nothing matches, the test fails with the list's texts, which show what was there
        // instead.
        throw new AssertionError("no track " + name + " in " + Browse.texts(album));
    }

    /** The last shown view with the id under v. */
    static View last(View v, int id) {
        // A view counts only if it has the id and a width above zero, that is, if it has been laid
        // out. Later matches in the depth-first walk replace earlier ones. For example, with genre
        // tiles that each hold a vmore, followed by the page's own vmore, the page's own is
        // returned.
        View found = v.getId() == id && v.getWidth() > 0 ? v : null;
        // Only visible groups are searched. A view that has the id and a width is still kept, even
        // when its own visibility is not VISIBLE.
        for (int i = 0; v instanceof ViewGroup && v.getVisibility() == View.VISIBLE && i < ((ViewGroup) v).getChildCount(); i++) {
            View in = last(((ViewGroup) v).getChildAt(i), id);
            if (in != null) found = in;
        }
        return found;
    }
}
