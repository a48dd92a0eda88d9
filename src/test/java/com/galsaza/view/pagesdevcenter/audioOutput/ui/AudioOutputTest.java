/*
 * Opens the Audio output page from the options and checks the mark through three helpers. list
 * finds the page's RecyclerView on the top activity, row picks a row by its exact title, and
 * selected joins the titles of all rows whose selectedIcon is visible. The 1500 ms idles give the
 * page time to load the outputs from the speaker before it is read.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The options' Audio output row lists the speaker's outputs with the one it plays through marked; a tap on
// another switches the speaker to it, and the list marks it when it opens again.
@RunWith(RobolectricTestRunner.class)
public class AudioOutputTest {

    @Test
    public void anOutputChosenIsSetAndReadBack() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            DlgDevSettingOptions.DlgOptions options = OptionsPath.open(speaker.getName());
            OptionsPath.tap(options, "Audio output");
            StartApp.idle(1500);
            assertEquals("Aux Out", selected());
            row("SPDIF").findViewById(R.id.rootContainer).performClick();
            StartApp.idle(1500);
            // Once SPDIF is chosen, the speaker reports its output hardware as "1".
            assertEquals("1", speaker.getOutputHardware());
            assertEquals("SPDIF", selected());
            StartApp.top().finish();
            StartApp.follow(false);

            OptionsPath.tap(options, "Audio output");
            StartApp.idle(1500);
            assertEquals("SPDIF", selected());
        } finally {
            speaker.stop();
        }
    }

    static RecyclerView list() {
        return StartApp.top().findViewById(R.id.rv);
    }

    /**
     * Only laid-out children are searched, so a row scrolled out of the RecyclerView is not found;
     * a missing title fails with the text of every row in the message.
     */
    static View row(String title) {
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (title(rv.getChildAt(i)).equals(title)) return rv.getChildAt(i);
        }
        throw new AssertionError("no output " + title + ": " + OptionsPath.texts(rv));
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /** The title of the output the list marks as the one playing. */
    static String selected() {
        RecyclerView rv = list();
        StringBuilder marked = new StringBuilder();
        // Every marked row's title is appended, so two marks give a joined string such as "Aux
        // OutSPDIF", which fails an equality check against one title, and no mark gives "".
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(R.id.selectedIcon).getVisibility() == View.VISIBLE) {
                marked.append(title(rv.getChildAt(i)));
            }
        }
        return marked.toString();
    }
}
