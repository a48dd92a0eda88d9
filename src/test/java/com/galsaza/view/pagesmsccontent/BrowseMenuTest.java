/*
 * Two Robolectric tests choose a speaker, read the Browse tab's grid of source icons and its list
 * of inputs, and open the manage-services page through vset_local. The first test turns Deezer's
 * switch off there, goes Back, and checks that Deezer's icon is gone while TIDAL's remains. The
 * second checks that the Deezer row on that page shows its icon. switchOf finds a row's switch by
 * the service's exact name.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The Browse tab lists the music services and inputs the chosen speaker reports, and the manage-services
// page chooses which of them show.
@RunWith(RobolectricTestRunner.class)
public class BrowseMenuTest {
    /**
     * Opened before the first test and closed after the last, so both tests share one web server.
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
    public void theBrowseTabListsTheSpeakersServicesAndTheManagePageHidesOne() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            Browse.chooseSpeakerAndBrowse(shell, speaker.getName());
            List<Integer> rows = Browse.rows(shell);
            // Rows are matched by the drawable resource each icon was created from, so a chosen
            // row that swaps its icon would no longer match.
            assertTrue(rows.toString(), rows.contains(R.drawable.sourcemanage_sourcehome_010_default)); // Spotify
            assertTrue(rows.contains(R.drawable.select_icon_menu_tidal));
            assertTrue(rows.contains(R.drawable.selector_icon_menu_deezer));
            // Pandora is absent, so the grid holds only what the speaker reports.
            assertFalse(rows.contains(R.drawable.select_icon_menu_pandora));
            String inputs = Browse.texts(shell.findViewById(R.id.vlist));
            // AUX and Optical are listed while Bluetooth is not, so inputs also follow the
            // speaker's report.
            assertTrue(inputs, inputs.contains("AUX") && inputs.contains("Optical") && !inputs.contains("Bluetooth"));
            assertEquals(View.GONE, shell.findViewById(R.id.vmenu_internet).getVisibility());

            shell.findViewById(R.id.vset_local).performClick();
            StartApp.follow(false);
            Activity manage = StartApp.top();
            assertTrue(manage instanceof AddMoreServicesActivity);
            switchOf(manage.getWindow().getDecorView(), "Deezer").performClick();
            // Back is sent as a key event to the manage page. The shell's grid is read again only
            // after follow and 1.5 s of idle, so it can rebuild.
            manage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            StartApp.follow(false);
            StartApp.idle(1500);
            rows = Browse.rows(shell);
            assertFalse(rows.contains(R.drawable.selector_icon_menu_deezer));
            assertTrue(rows.contains(R.drawable.select_icon_menu_tidal));
        } finally {
            speaker.stop();
        }
    }

    @Test
    public void theManagePageShowsTheServicesIcons() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            Browse.chooseSpeakerAndBrowse(shell, speaker.getName());
            shell.findViewById(R.id.vset_local).performClick();
            StartApp.follow(false);
            Activity manage = StartApp.top();
            // The switch's parent is the row, because switchOf only returns a switch held directly
            // by the group that holds the name.
            View row = (View) switchOf(manage.getWindow().getDecorView(), "Deezer").getParent();
            assertEquals(View.VISIBLE, row.findViewById(R.id.vicon).getVisibility());
        } finally {
            speaker.stop();
        }
    }

    /** The switch of the manage page's row that names the service. */
    static View switchOf(View v, String name) {
        // A leaf view ends this branch of the search with null.
        if (!(v instanceof ViewGroup)) return null;
        ViewGroup g = (ViewGroup) v;
        // findViewById searches the whole subtree, so an outer group would also find both views.
        // The getParent() test below keeps the match to the row itself.
        View label = g.findViewById(R.id.vname), onOff = g.findViewById(R.id.vonoff);
        // contentEquals needs the exact text, so a row labelled "Deezer Premium" would not match
        // "Deezer".
        if (label != null && onOff != null && onOff.getParent() == g && name.contentEquals(((TextView) label).getText())) {
            return onOff;
        }
        // The first match in depth-first child order wins.
        for (int i = 0; i < g.getChildCount(); i++) {
            View found = switchOf(g.getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }
}
