package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

/**
 * The steps the browse tests share: the speaker chosen in the Devices tab, the Browse tab and its rows, a
 * service's sign-in.
 */
final class Browse {
    private Browse() {
    }

    /** Taps the speaker's row in the Devices tab (its cover), then opens the Browse tab. */
    static void chooseSpeakerAndBrowse(MusicContentPagersActivity shell, String name) throws Exception {
        ViewGroup tabs = shell.findViewById(R.id.pagerindicator);
        tabs.getChildAt(2).performClick();
        ViewGroup list = shell.findViewById(R.id.vdevice_list);
        View row = null;
        for (int n = 0; n < 20 && row == null; n++) {
            StartApp.idle(500);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(name)) row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.vsong_album).performClick();
        StartApp.idle(1000);
        tabs.getChildAt(1).performClick();
        StartApp.idle(1500);
    }

    /** From the launcher to the main shell, the speaker chosen, the Browse tab, then the row that shows the icon. */
    static MusicContentPagersActivity open(SpeakerStandIn speaker, int icon) throws Exception {
        MusicContentPagersActivity shell = StartApp.toMainShell(false);
        chooseSpeakerAndBrowse(shell, speaker.getName());
        tap(shell, icon);
        return shell;
    }

    /** The icons of the Browse tab's source rows (its grid shows each source by its icon). */
    static List<Integer> rows(MusicContentPagersActivity shell) {
        GridView grid = shell.findViewById(R.id.gview);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView icon = grid.getChildAt(i).findViewById(R.id.vicon);
            icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    /** Taps the Browse tab's row that shows this icon. */
    static void tap(MusicContentPagersActivity shell, int icon) throws Exception {
        tapAt(shell, rows(shell).indexOf(icon));
    }

    /** Taps the Browse tab's row at the index (a chosen row shows another icon). */
    static void tapAt(MusicContentPagersActivity shell, int i) throws Exception {
        GridView grid = shell.findViewById(R.id.gview);
        grid.performItemClick(grid.getChildAt(i), i, i);
        StartApp.idle(1500);
    }

    /** A service's sign-in page filled in (the fields and button by id) with the user's name and the password, sent. */
    static void signIn(View screen, int user, int password, int send, String with) throws Exception {
        ((EditText) awaitShown(screen, user)).setText(WebStandIn.USER);
        ((EditText) shown(screen, password)).setText(with);
        shown(screen, send).performClick();
        StartApp.idle(3000);
    }

    /** On TIDAL's page, its sign-in button, and the browser signed in on TIDAL's web sign-in page; that page. */
    static Uri signInToTidal(MusicContentPagersActivity shell) throws Exception {
        awaitShown(shell.getWindow().getDecorView(), R.id.button_title_login).performClick();
        Uri page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        browserSignsIn(page);
        StartApp.idle(3000);
        return page;
    }

    /** What the browser does with TIDAL's sign-in page: the user's name and password sent, the redirect opened. */
    static void browserSignsIn(Uri page) throws Exception {
        StringBuilder form = new StringBuilder("username=" + WebStandIn.USER + "&password=" + WebStandIn.PASSWORD);
        for (String k : new String[] {"client_id", "redirect_uri", "state"}) {
            form.append('&').append(k).append('=').append(URLEncoder.encode(page.getQueryParameter(k), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://login.tidal.com/authorize").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, c.getResponseCode());
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
        back.setComponent(back.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        Robolectric.buildActivity(Class.forName(back.getComponent().getClassName()).asSubclass(Activity.class), back).setup();
    }

    /**
     * Signed in, TIDAL's row again (chosen, it shows TIDAL's chosen icon), its Featured page, and Night Ferry's track
     * Salt and Glass tapped; the texts of Night Ferry's list.
     */
    static String playTidalFeatured(MusicContentPagersActivity shell) throws Exception {
        View screen = shell.getWindow().getDecorView();
        tap(shell, R.drawable.sourcemanage_sourcehome_013_selected);
        await(screen, R.id.vlist, "Featured");
        tapRow(shownWith(screen, R.id.vlist, "Featured"), "Featured");
        String featured = await(screen, R.id.vlist, "Night Ferry");
        tapRow(shownWith(screen, R.id.vlist, "Night Ferry"), "Salt and Glass");
        return featured;
    }

    /** The view with the id that shows on the screen now (pages left below keep theirs). */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id && root.getWidth() > 0) return (T) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** The view with the id that shows on the screen now and shows the text (another may have the id too). */
    @SuppressWarnings("unchecked")
    static <T extends View> T shownWith(View root, int id, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id && root.getWidth() > 0 && texts(root).contains(text)) return (T) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = shownWith(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) return found;
        }
        return null;
    }

    /** The view with the id once it shows (up to 10 s), else null. */
    static <T extends View> T awaitShown(View root, int id) throws Exception {
        T v = shown(root, id);
        for (int n = 0; n < 20 && v == null; n++) {
            StartApp.idle(500);
            v = shown(root, id);
        }
        return v;
    }

    /** The texts of the view with the id shown now, once they hold the text (up to 10 s). */
    static String await(View root, int id, String text) throws Exception {
        String shown = "";
        for (int n = 0; n < 20 && !shown.contains(text); n++) {
            StartApp.idle(500);
            View v = shownWith(root, id, text);
            if (v == null) v = shown(root, id);
            shown = v == null ? "" : texts(v);
        }
        return shown;
    }

    /** Taps the row of a list that shows the text (scrolled to it first). */
    static void tapRow(ViewGroup list, String text) throws Exception {
        for (int n = 0; n < 10; n++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    if (list instanceof AdapterView) {
                        AdapterView<?> rows = (AdapterView<?>) list;
                        int at = rows.getFirstVisiblePosition() + i;
                        rows.performItemClick(list.getChildAt(i), at, rows.getItemIdAtPosition(at));
                    } else {
                        list.getChildAt(i).performClick();
                    }
                    StartApp.idle(2000);
                    return;
                }
            }
            if (list instanceof AdapterView) {
                ((AdapterView<?>) list).setSelection(((AdapterView<?>) list).getLastVisiblePosition());
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            } else {
                list.scrollBy(0, Math.max(list.getHeight(), 100));
            }
            StartApp.idle(200);
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** The Browse tab's page on top: the last one its container holds (those below keep theirs). */
    static View page(MusicContentPagersActivity shell) {
        for (Fragment f : shell.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page instanceof FragMenuContentAudioproLT) {
                    ViewGroup pages = (ViewGroup) page.getView().getParent();
                    return pages.getChildAt(pages.getChildCount() - 1);
                }
            }
        }
        return null;
    }

    static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
