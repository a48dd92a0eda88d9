package com.galsaza.view.pagesmsccontent;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import java.util.ArrayList;
import java.util.List;

import start.StartApp;

/** The steps the browse jobs' tests share: the speaker chosen in the Devices tab, the Browse tab and its rows. */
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
        GridView grid = shell.findViewById(R.id.gview);
        int i = rows(shell).indexOf(icon);
        grid.performItemClick(grid.getChildAt(i), i, i);
        StartApp.idle(1500);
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
