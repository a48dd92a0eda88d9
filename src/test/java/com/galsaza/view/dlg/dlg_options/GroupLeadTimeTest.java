/*
 * Walks from a speaker's device options to its group audio delay page. The row first reports 200,
 * and the page marks 200 as checked with 800 hidden. A click on the 800 layout must then reach the
 * speaker and move both the check mark and the row's value. The helper finds the row by its type
 * rather than its title, and fails with the list of titles when no row has that type.
 */
package com.galsaza.view.dlg.dlg_options;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.galsaza.AudioPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The options' group audio delay row shows the speaker's multiroom lead time; its page checks that value,
// a tap on another sends it, and the row then shows it.
@RunWith(RobolectricTestRunner.class)
public class GroupLeadTimeTest {

    @Test
    public void theLeadTimeIsShownSentAndShownAgain() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            DlgDevSettingOptions.DlgOptions options = OptionsPath.open(speaker.getName());
            // The row's more field holds the value shown beside its title; 200 is what the speaker
            // reports before any change.
            assertEquals("200", row(options).more);
            OptionsPath.tap(options, "group audio delay");
            Activity page = StartApp.top();
            assertEquals(View.VISIBLE, page.findViewById(R.id.vcheck_200).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.vcheck_800).getVisibility());

            page.findViewById(R.id.vlayout_800).performClick();
            // Waits 1.5 s for the choice to reach the speaker and for the page to update.
            StartApp.idle(1500);
            assertEquals(800, speaker.getLeadTime());
            assertEquals(View.VISIBLE, page.findViewById(R.id.vcheck_800).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.vcheck_200).getVisibility());
            // Read from the options object opened earlier, so that same row must now hold the new
            // value.
            assertEquals("800", row(options).more);
        } finally {
            speaker.stop();
        }
    }

    static DlgPopupOptionsItemBase row(DlgDevSettingOptions.DlgOptions options) {
        for (Object o : options.getOptionsAdapter().getItems()) {
            // Matches on the type string, not the displayed name, so a change in title wording
            // does not break the lookup.
            if (((DlgPopupOptionsItemBase) o).type.equals("Group_audio_delay")) return (DlgPopupOptionsItemBase) o;
        }
        throw new AssertionError("no group audio delay row in " + OptionsPath.rows(options));
    }
}
