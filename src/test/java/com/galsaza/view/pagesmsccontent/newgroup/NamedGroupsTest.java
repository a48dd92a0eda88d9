/*
 * Builds three speakers: a master from StartApp, and Kitchen and Bedroom, each started and put on
 * the master's network. It then saves on the master a name-group list in JSON with one group,
 * Living Room, that holds Kitchen. The test walks from the play bar to the play view, from its
 * title to the group page, and from a row there to the group's settings. Each screen and the
 * master's saved JSON are checked after a rename, an added member and a delete. The helpers
 * clickable, tappable and row search a view tree depth-first for the view a tap should reach.
 */
package com.galsaza.view.pagesmsccontent.newgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The named group the speaker keeps names the play view's title, whose tap opens the group page with the
// speaker's named groups; a group's settings rename it (saved on the speaker), add a speaker to it and delete it.
@RunWith(RobolectricTestRunner.class)
public class NamedGroupsTest {

    @Test
    public void aNamedGroupIsShownRenamedAndDeleted() throws Exception {
        SpeakerStandIn master = StartApp.speaker();
        SpeakerStandIn kitchen = new SpeakerStandIn(80, 0);
        kitchen.setName("Kitchen");
        kitchen.start();
        master.sameNetwork(kitchen);
        SpeakerStandIn bedroom = new SpeakerStandIn(80, 0);
        bedroom.setName("Bedroom");
        bedroom.start();
        master.sameNetwork(bedroom);
        // The JSON marks G1 as the current group, which is the group whose name the play view's
        // title is checked for. The Kitchen entry carries the Kitchen speaker's own uuid.
        master.saveNameGroups("{\"updater\":\"\",\"current_group_id\":\"G1\",\"grouplist\":[{\"group_name\":\"Living Room\","
            + "\"group_id\":\"G1\",\"group_type\":1,\"update_time\":\"1\",\"slavelist\":[{\"name\":\"Kitchen\",\"uuid\":\""
            + kitchen.uuid + "\"}]}]}");
        try {
            MusicContentPagersActivity shell = Ui.startWith(master);
            Ui.tap(shell.findViewById(R.id.vfooter));
            // Each tap that opens a page is followed by follow(false) before top() is read, so the
            // new page is the one the checks run on.
            StartApp.follow(false);
            Activity full = StartApp.top();
            assertEquals("Living Room", Ui.text(full, R.id.vtitle));

            Ui.tap(full.findViewById(R.id.vtitle));
            StartApp.follow(false);
            Activity groups = StartApp.top();
            Ui.tap(row(groups.getWindow().getDecorView(), "Living Room"));
            StartApp.follow(false);
            Activity settings = StartApp.top();
            EditText name = settings.findViewById(R.id.et_name);
            assertEquals("Living Room", name.getText().toString());
            assertTrue(Ui.texts(settings.findViewById(R.id.recycle_view)).contains("Kitchen"));

            name.setText("Lounge");
            // Done on the keyboard commits the name. The two-second idle comes before the master's
            // saved JSON is read for the new name.
            name.onEditorAction(EditorInfo.IME_ACTION_DONE);
            StartApp.idle(2000);
            assertTrue(master.nameGroups(), master.nameGroups().contains("\"group_name\":\"Lounge\""));
            assertEquals("Lounge", Ui.text(settings, R.id.vtitle));

            // Choose Devices offers the other speakers; the one ticked joins the group
            Ui.tap(clickable(settings.findViewById(R.id.recycle_view), "Choose Devices"));
            // The chooser is the latest dialog Robolectric recorded, the one the tap just opened.
            // Bedroom is ticked and the dialog closed with vcancel, and the checks below expect
            // Bedroom in the group afterwards.
            View chooser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            Ui.tap(clickable(chooser, "Bedroom"));
            Ui.tap(chooser.findViewById(R.id.vcancel));
            StartApp.idle(2000);
            assertTrue(master.nameGroups(), master.nameGroups().contains("Bedroom"));
            assertTrue(Ui.texts(settings.findViewById(R.id.recycle_view)).contains("Bedroom"));

            Ui.tap(settings.findViewById(R.id.btn_del_group));
            // voption in the confirm dialog carries out the delete. Afterwards the group page must
            // be back on top with Lounge gone from both the page and the master.
            ShadowDialog.getLatestDialog().findViewById(R.id.voption).performClick();
            StartApp.idle(2000);
            StartApp.follow(false);
            assertFalse(master.nameGroups(), master.nameGroups().contains("Lounge"));
            assertEquals(groups, StartApp.top());
            assertFalse(Ui.texts(groups.getWindow().getDecorView()).contains("Lounge"));
        } finally {
            master.stop();
            kitchen.stop();
            bedroom.stop();
        }
    }

    /** What takes a tap in the smallest part of v that shows the text (a list's row). */
    static View clickable(View v, String text) {
        // Children are searched before v, so the deepest view holding the text wins. Only when no
        // child matches is v tried, and tappable then gives v or its first descendant with a click
        // listener. The result is null when the text is nowhere under v.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return Ui.texts(v).contains(text) ? tappable(v) : null;
    }

    /**
     * Pre-order search: v itself if it has a click listener, else the first such view among its
     * descendants, else null.
     */
    private static View tappable(View v) {
        if (v.hasOnClickListeners()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tappable(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The row of the page that names the group, as a tap reaches it. */
    static View row(View v, String name) {
        // A match needs the exact text and a click listener on the TextView itself. A clickable
        // parent of a listener-less label is never returned, so such a row yields null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(name) && v.hasOnClickListeners()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }
}
