/*
 * A Robolectric test tells the speaker it carries Veltabex 1.8, opens the Veltabex entry of the
 * Browse tab and reads the address its web view last loaded. The test plays the browser's part
 * itself. It posts the sign-in form and hands the redirect's Location to the web view's client as
 * a main-frame redirect, from which the app takes the code and has the speaker sign in. A search
 * for "moonlit", narrowed to tracks, must then list Moonlit Étude and not Riverbank, and tapping
 * it must make the speaker play its file address.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import com.galsaza.AudioPro.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Veltabex from the Browse tab: its sign-in page opens Veltabex's web sign-in, whose redirect brings the code
// back (a wrong password gets none), the speaker signs in with it, and a searched track plays on the speaker.
@RunWith(RobolectricTestRunner.class)
public class VeltabexTest {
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
    public void theSpeakerSignsInToVeltabexOnTheWebAndPlaysASearchedTrack() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        // The speaker must report Veltabex at 1.8 before Browse opens, or the menu entry has
        // nothing to sign in to.
        speaker.carries("Veltabex", "1.8");
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            View screen = shell.getWindow().getDecorView();
            Browse.chooseSpeakerAndBrowse(shell, speaker.getName());
            Browse.tap(shell, R.drawable.selector_icon_menu_veltabex);

            // The web view is found in the tree by its id, and Robolectric's shadow gives the last
            // address it was asked to load, which is the sign-in page.
            WebView page = webView(screen);
            Uri signIn = Uri.parse(shadowOf(page).getLastLoadedUrl());
            assertEquals("www.veltabex.com", signIn.getHost());
            // A wrong password must get no 302 response, so browserSignsIn returns null.
            assertEquals(null, browserSignsIn(signIn, "not-the-password"));
            String back = browserSignsIn(signIn, WebStandIn.PASSWORD);
            // Giving the redirect to the client the page registered stands for the browser
            // following it, which is how the app receives the code.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(back));
            // The sign-in runs the code through the speaker, so the app gets 3000 ms before the
            // home page is read.
            StartApp.idle(3000);
            View home = Browse.page(shell);
            // The home list is found by its Purchases row, but the row tapped in it is Search.
            Browse.tapRow(Browse.shownWith(home, R.id.vlist, "Purchases"), "Search");
            View search = Browse.page(shell);
            EditText words = Browse.shown(search, R.id.veltabex_search_ed);
            words.setText("moonlit");
            words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            StartApp.idle(2000);
            Browse.shown(search, R.id.veltabex_radio_four).performClick(); // the tracks found
            StartApp.idle(1000);
            String found = Browse.texts(Browse.shown(search, R.id.frag_veltabex_search_result_rv));
            // Both conditions are needed: the match proves the search ran, and the missing
            // Riverbank proves the list was filtered.
            assertTrue(found, found.contains("Moonlit Étude") && !found.contains("Riverbank"));
            Browse.tapRow(Browse.shown(search, R.id.frag_veltabex_search_result_rv), "Moonlit Étude");
            StartApp.idle(2000);
            // The speaker must play the track's getFileUrl address for t312.
            assertEquals("https://www.veltabex.com/api.json/0.2/track/getFileUrl?track_id=t312", speaker.playingUri());
        } finally {
            speaker.stop();
        }
    }

    /** The sign-in page's web view (Robolectric's web view measures to nothing, so it is found shown or not). */
    static WebView webView(View v) {
        // The search is depth-first and returns the first match; a group that is not VISIBLE is
        // not searched.
        if (v instanceof WebView && v.getId() == R.id.veltabex_webView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && v.getVisibility() == View.VISIBLE && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView in = webView(((ViewGroup) v).getChildAt(i));
            if (in != null) return in;
        }
        return null;
    }

    /** What the browser does with the sign-in page: the user's name and password sent; the redirect it is sent on to. */
    static String browserSignsIn(Uri page, String password) throws Exception {
        // The name and password go into the form as they are. client_id and redirect_uri are
        // copied from the sign-in page's query and URL-encoded, so an encoded redirect_uri
        // survives the form.
        StringBuilder form = new StringBuilder("username=" + WebStandIn.USER + "&password=" + password);
        for (String k : new String[] {"client_id", "redirect_uri"}) {
            form.append('&').append(k).append('=').append(URLEncoder.encode(page.getQueryParameter(k), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.veltabex.com/signin/oauth2").openConnection();
        // Redirects are not followed, so the 302 response and its Location header can be read; any
        // other status gives null.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode() == 302 ? c.getHeaderField("Location") : null;
    }

    /** The page's request to load the address. */
    static WebResourceRequest request(String url) {
        // Only getUrl carries data for the client; the other answers describe a main-frame GET
        // redirect with no gesture and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return true;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
