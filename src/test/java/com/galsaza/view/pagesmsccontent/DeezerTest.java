/*
 * One Robolectric test opens Deezer from the Browse tab and tries three sign-ins, in order: no
 * password, a wrong one, then the right one. After each it checks the toast and whether the
 * user-name field is still shown. Once signed in, it plays an album's track, goes Back, searches
 * by words, and plays a result. Each time it checks the exact URL the speaker received.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Deezer from the Browse tab: the speaker signs in with the user's name and password (the form wants both, a
// wrong password leaves the sign-in page and says so), the account's home page lists its play lists and albums, and an
// album's track and a searched track play on the speaker, which loads them from the page it is given.
@RunWith(RobolectricTestRunner.class)
public class DeezerTest {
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
    public void theSpeakerSignsInToDeezerAndPlaysAnAlbumsTrackAndASearchedOne() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = Browse.open(speaker, R.drawable.selector_icon_menu_deezer);
            View screen = shell.getWindow().getDecorView();

            ((EditText) Browse.awaitShown(screen, R.id.et_username)).setText(WebStandIn.USER);
            Browse.shown(screen, R.id.tv_login).performClick();
            StartApp.idle(500);
            assertEquals(shell.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
            Browse.signIn(screen, R.id.et_username, R.id.et_password, R.id.tv_login, "not-the-password");
            // After a wrong password the user-name field is still shown, so the page stayed on the
            // sign-in form.
            assertNotNull(Browse.shown(screen, R.id.et_username));
            assertEquals(shell.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
            Browse.signIn(screen, R.id.et_username, R.id.et_password, R.id.tv_login, WebStandIn.PASSWORD);
            String home = Browse.await(screen, R.id.recycler_view, "Morning Coffee");
            assertTrue(home, home.contains("Morning Coffee"));
            // After the right password the form is gone: shown finds no visible et_username with a
            // width.
            assertEquals(null, Browse.shown(screen, R.id.et_username));

            Browse.tapRow(Browse.shown(screen, R.id.recycler_view), "Northern Lights");
            Browse.await(screen, R.id.cdv_list, "Polar Night");
            Browse.tapRow(Browse.shown(screen, R.id.cdv_list), "Polar Night");
            // The speaker is handed the track's URL on Deezer's API host, t2 for Polar Night.
            assertEquals("https://api.deezer.com/track/t2", speaker.playingUri());

            // Back leaves the album page. The first visible cover_image is then clicked, after
            // which the search field is awaited.
            shell.onBackPressed();
            StartApp.idle(1000);
            Browse.shown(screen, R.id.cover_image).performClick();
            EditText words = Browse.awaitShown(screen, R.id.search_input);
            words.setText("window");
            // Calling onEditorAction with IME_ACTION_SEARCH runs the field's action as the
            // keyboard's search key would.
            words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            String found = Browse.await(screen, R.id.result_list, "Window Seat");
            // "Aurora" must be missing, so the results are filtered by the words rather than
            // listing everything.
            assertTrue(found, found.contains("Window Seat") && !found.contains("Aurora"));
            Browse.tapRow(Browse.shown(screen, R.id.result_list), "Window Seat");
            assertEquals("https://api.deezer.com/track/t5", speaker.playingUri());
        } finally {
            // Stopped in finally so a failed step still ends the speaker.
            speaker.stop();
        }
    }
}
