package com.galsaza.view.pagesdevcenter.audioinput;

import static org.junit.Assert.assertEquals;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Job 40: the options' Audio input row opens the inputs page of the speaker the options are for, which lists the
// inputs the speaker reports (getCapability). Renaming stays off: the code reports no speaker as able to rename.
@RunWith(RobolectricTestRunner.class)
public class AudioInputTest {

    @Test
    public void theSpeakersInputsAreListed() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Audio input");
            StartApp.idle(1500);
            assertEquals("AUX\nOptical\n", OptionsPath.texts(StartApp.top().findViewById(R.id.rv_items)));
        } finally {
            speaker.stop();
        }
    }
}
