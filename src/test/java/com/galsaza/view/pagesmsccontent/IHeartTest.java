/*
 * Signs the app into the radio service, through the Browse tab and through the account popup, and
 * checks what the web server sends back. The first test fails a sign-in on purpose, waits, and
 * signs in again with the right password. It then expects the For You grid with no logged-out
 * dialog, and finally searches for and plays a station. The second hands the popup an account
 * whose password is encrypted with the current speaker's uuid. The third loads favourites after
 * signing in. These two poll a thread-safe list that their callbacks fill, stopping once it has an
 * entry or after about ten seconds.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.ToastUtils2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import accountpopup.ChangeAccountPopup;
import app.musicsource.JalsaLinSourceAction;
import app.playlist.PlayMusicListCallback;
import app.resources3.ResourceUtils;
import login.LoginListener;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The radio service (iHeartRadio) from the Browse tab: the speaker signs in with the account's email and
// password (a wrong password fails and the sign-in page stays), For You lists the profile's stations, a search finds
// the stations that match and one tapped plays on the speaker. The account popup signs the speaker in with a stored
// account by itself, and the profile's favourite stations load as a station list.
@RunWith(RobolectricTestRunner.class)
public class IHeartTest {
    /**
     * Handle to the web server, shared by all three tests and closed after the last one.
     */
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
    public void theSpeakerSignsInAndASearchedStationPlays() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = Browse.open(speaker, R.drawable.select_icon_menu_jalsalin);
            View screen = shell.getWindow().getDecorView();

            // A wrong password must end on the failure toast with the email field still shown.
            Browse.signIn(screen, R.id.vemail, R.id.vpassword, R.id.vlogin, "not-the-password");
            assertEquals(ResourceUtils.getString("login_failed"), ShadowToast.getTextOfLatestToast());
            assertNotNull(Browse.shown(screen, R.id.vemail));
            // Lets the failed attempt finish before the second attempt starts on the same page.
            StartApp.idle(2000);
            Browse.signIn(screen, R.id.vemail, R.id.vpassword, R.id.vlogin, WebStandIn.PASSWORD);
            // Browse.await returns the grid's text once it holds the profile name, and the next
            // check searches that same text for a station.
            String forYou = Browse.await(screen, R.id.vgrid, "Mara Quinn Radio");
            assertTrue(forYou, forYou.contains("Rock 101.5"));
            // signed in: no "account has logged out" notice covers the page
            String loggedOut = ResourceUtils.getString("jalsalin_jalsaLin_account_has_logout");
            // Every dialog shown so far is checked, but only one that is still showing and carries
            // the logged-out text fails the test.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                assertFalse(shown.isShowing() && Browse.texts(shown.getWindow().getDecorView()).contains(loggedOut));
            }

            // vmore opens the search page; searchField then looks for the keyword field across the
            // whole window.
            Browse.shown(screen, R.id.vmore).performClick();
            StartApp.idle(1000);
            EditText keyword = searchField(screen);
            keyword.setText("rock");
            // Sending IME_ACTION_SEARCH runs the search as the keyboard's search key would.
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            String found = Browse.await(screen, R.id.vlist, "River Valley Rock");
            // The result must hold the matching stations and leave out a station that does not
            // match.
            assertTrue(found, found.contains("Rock 101.5") && !found.contains("Metro News Radio"));
            Browse.tapRow(Browse.shownWith(screen, R.id.vlist, "River Valley Rock"), "River Valley Rock");
            // The speaker must have been told to play the tapped station's stream address.
            assertEquals("https://api.iheart.com/stream/1002", speaker.playingUri());
        } finally {
            speaker.stop();
        }
    }

    @Test
    public void theAccountPopupSignsTheSpeakerInWithTheStoredAccount() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            Browse.chooseSpeakerAndBrowse(shell, speaker.getName());
            LPAccount account = new LPAccount();
            account.setSource("jalsaLin");
            account.setUserName(WebStandIn.USER);
            // kept as the sign-in page hands it to the speaker: encrypted with the speaker's uuid
            String uuid = WAApplication.instance.currentDevice.devStatus.uuid;
            // R.class.getPackage().getName() yields the app's package name, which is passed as the
            // third argument of encrypt.
            account.setUserPassword(ToastUtils2.encrypt(uuid, WebStandIn.PASSWORD, R.class.getPackage().getName()));
            LPPlayMusicList list = new LPPlayMusicList();
            list.setAccount(account);
            // A thread-safe list, since the listener can be called from another thread while the
            // loop below reads it.
            List<String> outcome = new CopyOnWriteArrayList<>();
            ChangeAccountPopup.show(shell.getWindow().getDecorView(), list, null, 0, false, new LoginListener() {
                @Override
                public void onSuccess() {
                    outcome.add("signed in");
                }

                @Override
                public void onError(Exception e) {
                    outcome.add("failed " + e);
                }
            });
            // Polls up to 20 times at 500 ms, about ten seconds in all, and stops at the first
            // callback.
            for (int n = 0; n < 20 && outcome.isEmpty(); n++) StartApp.idle(500);
            // Exactly one success must arrive: an error, or a second success, makes the list
            // differ.
            assertEquals(List.of("signed in"), outcome);
        } finally {
            speaker.stop();
        }
    }

    @Test
    public void theFavoriteStationsOfTheProfileLoad() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = Browse.open(speaker, R.drawable.select_icon_menu_jalsalin);
            View screen = shell.getWindow().getDecorView();
            Browse.signIn(screen, R.id.vemail, R.id.vpassword, R.id.vlogin, WebStandIn.PASSWORD);
            Browse.await(screen, R.id.vgrid, "Mara Quinn Radio");
            List<String> names = new CopyOnWriteArrayList<>();
            // Asked only after the For You grid has appeared, so the sign-in has finished before
            // favourites are requested.
            JalsaLinSourceAction.Companion.getInstance().loadFavoritesByType(4, new PlayMusicListCallback() {
                @Override
                public void onSuccess(LPPlayMusicList body) {
                    // Each returned item adds its track name; an error adds a single failed entry,
                    // which ends the wait and shows up in the assert message.
                    for (LPPlayItem item : body.getList()) names.add(item.getTrackName());
                }

                @Override
                public void onError(Exception e) {
                    names.add("failed " + e);
                }
            });
            for (int n = 0; n < 20 && names.isEmpty(); n++) StartApp.idle(500);
            assertEquals(List.of("Metro News Radio"), names);
        } finally {
            speaker.stop();
        }
    }

    /** The search page's keyword field (the pages below have a view of that id too). */
    static EditText searchField(View v) {
        // Depth-first: a view is checked before its children, and the first EditText with that id
        // in child order is returned, while other views with the id are passed over.
        if (v instanceof EditText && v.getId() == R.id.vsearch) return (EditText) v;
        // The loop condition also serves as the ViewGroup test, so a leaf runs no iterations and
        // falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = searchField(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
