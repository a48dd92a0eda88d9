/*
 * Starts the app on one speaker, opens the Browse tab's input list, and clicks two of its rows in
 * turn. Each click must change the speaker's mode and make the now-playing bar's song name show
 * that input's label.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galsaza.AudioPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The Browse tab's input rows switch the speaker's input (switchmode), and the now-playing bar names it.
@RunWith(RobolectricTestRunner.class)
public class InputSwitchTest {

    @Test
    public void anInputRowSwitchesTheSpeakerAndTheBarNamesTheInput() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            speaker.playTracks("Morning", "Song One", "Artist A");
            MusicContentPagersActivity shell = Ui.startWith(speaker);
            Ui.tab(shell, 1);
            ListView inputs = shell.findViewById(R.id.vlist);
            // Three rows in this order, so indexes 1 and 2 below are AUX and Optical.
            assertEquals("WIFI\nAUX\nOptical\n", Ui.texts(inputs));

            // performItemClick takes the row view, its position and its id, and the same index
            // serves as both here.
            inputs.performItemClick(inputs.getChildAt(1), 1, 1);
            StartApp.idle(1500);
            // AUX shows up on the speaker as the line-in mode, and the bar labels it "Line In".
            assertEquals("line-in", speaker.getMode());
            assertTrue(Ui.await(() -> Ui.text(shell, R.id.vsong_name).equals("Line In")));

            inputs.performItemClick(inputs.getChildAt(2), 2, 2);
            StartApp.idle(1500);
            assertEquals("optical", speaker.getMode());
            assertTrue(Ui.text(shell, R.id.vsong_name), Ui.await(() -> Ui.text(shell, R.id.vsong_name).equals("Optical")));
        } finally {
            speaker.stop();
        }
    }
}
