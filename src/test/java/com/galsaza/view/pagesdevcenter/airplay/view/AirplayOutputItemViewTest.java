package com.galsaza.view.pagesdevcenter.airplay.view;

import static org.junit.Assert.assertEquals;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// A cast output row shows once the speaker lists its cast speakers; its change button is reported to the caller
// that set the row up, with the row's casting.
@RunWith(RobolectricTestRunner.class)
public class AirplayOutputItemViewTest {

    @Test
    public void theChangeButtonIsReportedToTheCaller() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Audio output");
            StartApp.idle(1500);
            List<String> changed = new ArrayList<>();
            AirplayOutputItemView row = new AirplayOutputItemView(StartApp.top());
            row.init("Airplay", changed::add, WAApplication.instance.selectedDevice, false, List.of());
            StartApp.idle(1500);
            row.findViewById(R.id.airplay_change).performClick();
            assertEquals(List.of("Airplay"), changed);
        } finally {
            speaker.stop();
        }
    }
}
