/*
 * Opens Audio Settings from a speaker's device options and checks the channel reads Off. It then
 * picks Mono in the channel dialog and checks that the speaker stores mode 3 and the page shows
 * Mono. The page is then closed and opened again from the same options, and must show Mono again.
 */
package com.galsaza.view.pagesdevcenter.audioOutput;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The options' Audio Settings row shows the channel the speaker plays; the channel dialog's row tapped sets
// it on the speaker, and the page reads it back when it opens again.
@RunWith(RobolectricTestRunner.class)
public class AudioChannelTest {

    @Test
    public void aChannelChosenIsSetAndReadBack() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            DlgDevSettingOptions.DlgOptions options = OptionsPath.open(speaker.getName());
            OptionsPath.tap(options, "Audio Settings");
            assertEquals("Off", channel());
            StartApp.top().findViewById(R.id.layout_channel).performClick();
            StartApp.idle(500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // tv_title is found in the dialog's view tree, and its parent's parent is cast to the
            // RecyclerView of choices; a row layout of a different depth would make this cast
            // fail.
            RecyclerView rows = (RecyclerView) dialog.findViewById(android.R.id.custom).getRootView()
                .findViewById(R.id.tv_title).getParent().getParent();
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Every child whose whole text is Mono is clicked; texts ends each line with a
                // newline, hence the trim.
                if (OptionsPath.texts(rows.getChildAt(i)).trim().equals("Mono")) rows.getChildAt(i).performClick();
            }
            StartApp.idle(1000);
            // The speaker keeps the channel as a mode string, and choosing Mono must have set it
            // to 3.
            assertEquals("3", speaker.getChannelMode());
            assertEquals("Mono", channel());
            StartApp.top().finish();
            StartApp.follow(false);

            OptionsPath.tap(options, "Audio Settings");
            // Shown on a newly opened page, so the value must come back from the speaker's
            // setting, not from the earlier screen.
            assertEquals("Mono", channel());
        } finally {
            speaker.stop();
        }
    }

    /**
     * Reads the channel value from whichever activity is on top, so it must be called while the
     * Audio Settings page is shown.
     */
    static String channel() {
        return ((TextView) StartApp.top().findViewById(R.id.tv_channel_value)).getText().toString();
    }
}
