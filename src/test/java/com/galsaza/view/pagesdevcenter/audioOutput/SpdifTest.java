/*
 * Drives the SPDIF page through the options list, which OptionsPath.open opens once and the test
 * reuses. StartApp supplies the speaker, the top activity and the idle waits that let the app's
 * requests reach the speaker before each check. The steps must run in this order: the test audio
 * page is reached from the resolution page, and the read-back needs that page finished and the
 * options back in front. The finally block stops the speaker whichever assertion fails.
 */
package com.galsaza.view.pagesdevcenter.audioOutput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The options' SPDIF row opens the optical output's resolution; a sample rate chosen is sent to the speaker,
// the test audio step (its Cancel and Next worded) leads on to the result, and the page reads the choice back when
// it opens again.
@RunWith(RobolectricTestRunner.class)
public class SpdifTest {

    @Test
    public void aSampleRateChosenIsSentTestedAndReadBack() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            DlgDevSettingOptions.DlgOptions options = OptionsPath.open(speaker.getName());
            OptionsPath.tap(options, "SPDIF");
            View page = StartApp.top().getWindow().getDecorView();
            RecyclerView rates = page.findViewById(R.id.rv_sample_rate);
            // Holds the last laid-out row whose text starts with "48 kHz"; it stays null if no row
            // does, and the click below then fails with a NullPointerException.
            View rate48 = null;
            for (int i = 0; i < rates.getChildCount(); i++) {
                if (OptionsPath.texts(rates.getChildAt(i)).startsWith("48 kHz")) rate48 = rates.getChildAt(i);
            }
            rate48.performClick();
            StartApp.idle(1000);
            // The speaker keeps the choice as 48000 Hz and 24 bit, the same rate and depth that
            // the result screen later words as "24 bit 48.0 kHz".
            assertEquals("48000:24:0", speaker.getSpdifOutMaxCap());

            page.findViewById(R.id.vtxt_connect).performClick();
            StartApp.idle(500);
            View test = StartApp.top().getWindow().getDecorView();
            assertEquals("Cancel\nNext\n", OptionsPath.texts(test.findViewById(R.id.btnCancel))
                + OptionsPath.texts(test.findViewById(R.id.btn_next)));
            test.findViewById(R.id.btn_next).performClick();
            StartApp.idle(500);
            assertTrue(OptionsPath.screen(), OptionsPath.screen().contains("set to 24 bit 48.0 kHz"));
            StartApp.top().finish();
            StartApp.follow(false);

            OptionsPath.tap(options, "SPDIF");
            String shown = OptionsPath.texts(StartApp.top().findViewById(R.id.tvlab4));
            assertTrue(shown, shown.contains("48"));
        } finally {
            speaker.stop();
        }
    }
}
