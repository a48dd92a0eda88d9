package com.galsaza.view.pagesdevcenter.audioinput;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The options' Audio input row opens the inputs page of the speaker the options are for, which lists the
// inputs the speaker reports (getCapability); a tap on one switches the speaker to it. Renaming stays off: the code
// reports no speaker as able to rename.
@RunWith(RobolectricTestRunner.class)
public class AudioInputTest {

    @Test
    public void theSpeakersInputsAreListedAndOneIsChosen() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Audio input");
            StartApp.idle(1500);
            ViewGroup inputs = StartApp.top().findViewById(R.id.rv_items);
            assertEquals("AUX\nOptical\n", OptionsPath.texts(inputs));
            inputs.getChildAt(1).findViewById(R.id.v_item).performClick();
            StartApp.idle(1500);
            assertEquals("optical", speaker.getMode());
            // a speaker that also has an ARC input lists it among its inputs
            speaker.input("ARC");
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Audio input");
            StartApp.idle(1500);
            assertEquals("AUX\nOptical\nARC\n", OptionsPath.texts(StartApp.top().findViewById(R.id.rv_items)));
        } finally {
            speaker.stop();
        }
    }
}
