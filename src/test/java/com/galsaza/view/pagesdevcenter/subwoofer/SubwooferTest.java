/*
 * Drives the subwoofer page of the options' speaker and checks what the speaker stores through
 * getSubLpf, a JSON string matched by its "status" and "delay" fields. The switch is checked to be
 * off first, so its checked state on reopening shows the read-back. The manual delay controls are
 * found in the same decor view after the sync row and then the option row are clicked, so those
 * two clicks must come in that order before the up arrow is used.
 */
package com.galsaza.view.pagesdevcenter.subwoofer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The options' Subwoofer row opens the subwoofer page; the switch turns the speaker's subwoofer on, the manual
// delay page steps its delay, and the page shows the subwoofer on when it opens again.
@RunWith(RobolectricTestRunner.class)
public class SubwooferTest {

    @Test
    public void theSubwooferIsSwitchedOnAndItsDelaySet() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            DlgDevSettingOptions.DlgOptions options = OptionsPath.open(speaker.getName());
            OptionsPath.tap(options, "Subwoofer");
            View page = StartApp.top().getWindow().getDecorView();
            Switch on = page.findViewById(R.id.sw_subwoofer);
            assertFalse(on.isChecked());
            on.setPressed(true);
            on.performClick();
            StartApp.idle(1000);
            assertTrue(speaker.getSubLpf(), speaker.getSubLpf().contains("\"status\":1"));

            page.findViewById(R.id.layout_sync).performClick();
            StartApp.idle(1000);
            page.findViewById(R.id.tv_option).performClick();
            StartApp.idle(1000);
            View up = page.findViewById(R.id.iv_up_output_latency);
            up.performClick();
            // The first up tap gets 300 ms to be handled before the second; after the two taps the
            // delay stands at 2, which the value label shows as "2 ms".
            StartApp.idle(300);
            up.performClick();
            StartApp.idle(1000);
            assertTrue(speaker.getSubLpf(), speaker.getSubLpf().contains("\"delay\":2"));
            assertEquals("2 ms", ((TextView) page.findViewById(R.id.tv_output_latency_value)).getText().toString());
            StartApp.top().finish();
            StartApp.follow(false);

            OptionsPath.tap(options, "Subwoofer");
            StartApp.idle(1000);
            // Only the switch's state is read back on reopening, not the delay.
            assertTrue(((Switch) StartApp.top().findViewById(R.id.sw_subwoofer)).isChecked());
        } finally {
            speaker.stop();
        }
    }
}
