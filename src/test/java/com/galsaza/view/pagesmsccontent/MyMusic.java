package com.galsaza.view.pagesmsccontent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;

import java.util.List;

import start.StartApp;

/** The steps the My Music tests share: the Browse tab's My Music row, then a row of its page. */
final class MyMusic {
    private MyMusic() {
    }

    /** From the main shell: the speaker chosen, the Browse tab, its My Music row; returns the screen. */
    static View open(MusicContentPagersActivity shell, String speaker) throws Exception {
        Browse.chooseSpeakerAndBrowse(shell, speaker);
        Browse.tap(shell, R.drawable.select_icon_menu_mymusic);
        return shell.getWindow().getDecorView();
    }

    /** Taps the row that shows the text in the list (id) that shows it now. */
    static void tap(View screen, int list, String text) throws Exception {
        tapIn(screen, list, text, View.NO_ID);
    }

    /** Taps the view (id part, or the row itself) of the row that shows the text in the list (id) that shows it now. */
    static void tapIn(View screen, int list, String text, int part) throws Exception {
        ViewGroup rows = null;
        for (int n = 0; n < 20 && rows == null; n++) {
            rows = Browse.shownWith(screen, list, text);
            if (rows == null) rows = scrolled(screen, list, text);
            if (rows == null) StartApp.idle(500);
        }
        if (rows == null) throw new AssertionError("no list shows " + text + ": " + Browse.texts(screen));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Browse.texts(rows.getChildAt(i)).contains(text)) {
                View row = rows.getChildAt(i);
                (part == View.NO_ID ? row : row.findViewById(part)).performClick();
                StartApp.idle(2000);
                return;
            }
        }
    }

    /** The list (id) that shows the text once scrolled to its end, among those that show. */
    private static ViewGroup scrolled(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id && v instanceof ListView && v.getWidth() > 0) {
            ListView rows = (ListView) v;
            rows.setSelection(rows.getCount() - 1);
            rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
            rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
            return Browse.texts(rows).contains(text) ? rows : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewGroup found = scrolled(((ViewGroup) v).getChildAt(i), id, text);
            if (found != null) return found;
        }
        return null;
    }

    /** The view with the id among those that show now (an empty one too), the last found (pages on top come later). */
    static View visible(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) return null;
        View found = root.getId() == id ? root : null;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = visible(((ViewGroup) root).getChildAt(i), id);
            if (v != null) found = v;
        }
        return found;
    }

    /** The view of the page on top in the Browse tab (the last one its root opened). */
    static View page(MusicContentPagersActivity shell) {
        for (Fragment root : shell.getSupportFragmentManager().getFragments()) {
            List<Fragment> pages = root.getChildFragmentManager().getFragments();
            if (pages.isEmpty() || !(pages.get(0) instanceof FragMenuContentAudioproLT)) continue;
            for (int i = pages.size() - 1; i >= 0; i--) {
                if (pages.get(i).isVisible()) return pages.get(i).getView();
            }
        }
        return null;
    }

    /** The texts of the Browse tab's page on top once they hold the text (up to 10 s). */
    static String await(MusicContentPagersActivity shell, String text) throws Exception {
        String shown = "";
        for (int n = 0; n < 20 && !shown.contains(text); n++) {
            StartApp.idle(500);
            View page = page(shell);
            shown = page == null ? "" : Browse.texts(page);
        }
        return shown;
    }

    /** Taps the row that shows the text in a list (RecyclerView) of the Browse tab's page on top, once it shows. */
    static void tapRow(MusicContentPagersActivity shell, String text) throws Exception {
        for (int n = 0; n < 20; n++) {
            View row = rowWith(page(shell), text);
            if (row != null) {
                row.performClick();
                StartApp.idle(2000);
                return;
            }
            StartApp.idle(500);
        }
        throw new AssertionError("no row shows " + text + ": " + Browse.texts(page(shell)));
    }

    private static View rowWith(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof RecyclerView) {
            RecyclerView rows = (RecyclerView) v;
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (Browse.texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = rowWith(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
