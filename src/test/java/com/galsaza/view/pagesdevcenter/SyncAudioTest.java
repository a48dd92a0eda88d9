/*
 * Opens Sync Audio from a speaker's device options and drives three flows on the same page. Manual
 * sync drags the delay bar to 150, reset brings the delay back to 0, and auto sync is started from
 * its first button. After each flow the speaker's stored delay is checked, and the page's text
 * where it shows a value. The helper reads views from the fragment now in the sync audio
 * container, since each step changes what it shows.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The options' Sync Audio row; manual sync sends the offset dragged to, reset sends 0, and auto sync has the
// speaker measure its own and shows what it set.
@RunWith(RobolectricTestRunner.class)
public class SyncAudioTest {

    @Test
    public void manualSyncSendsTheOffsetResetClearsItAutoSyncShowsTheMeasuredOne() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Sync Audio");
            FragmentActivity page = (FragmentActivity) StartApp.top();

            // Button 2 leads to manual sync; the pause lets its view take the place of the one
            // shown before.
            shown(page).findViewById(R.id.sync_audio_btn2).performClick();
            StartApp.idle(1500);
            SeekBar delay = shown(page).findViewById(R.id.seek_delay);
            // A real drag calls start, progress and stop in that order; the test replays the same
            // three steps so the page reacts as it would to a finger.
            SeekBar.OnSeekBarChangeListener drag = shadowOf(delay).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(delay);
            delay.setProgress(150);
            drag.onStopTrackingTouch(delay);
            StartApp.idle(1500);
            assertEquals(150, speaker.getSyncDelay());
            assertEquals("150 ms", ((TextView) shown(page).findViewById(R.id.tv_delay_value)).getText().toString());

            // Back leaves manual sync for the view that holds the reset link.
            shown(page).findViewById(R.id.vback).performClick();
            StartApp.idle(1000);
            shown(page).findViewById(R.id.sync_reset_tv).performClick();
            StartApp.idle(1500);
            assertEquals(0, speaker.getSyncDelay());

            shown(page).findViewById(R.id.sync_audio_btn1).performClick();
            StartApp.idle(1000);
            shown(page).findViewById(R.id.btn_first).performClick();
            // Auto sync is given 17 s of idle time for the speaker to measure and set its delay
            // before the result is read.
            StartApp.idle(17000);
            // 120 is the delay the speaker sets after measuring; the page must show the same value
            // with its unit.
            assertEquals(120, speaker.getSyncDelay());
            assertEquals("120 ms", ((TextView) shown(page).findViewById(R.id.tv_content)).getText().toString());
        } finally {
            speaker.stop();
        }
    }

    /** The sync audio page shown: the top one of the activity's stack. */
    static View shown(FragmentActivity page) {
        // findFragmentById returns the fragment now in the container, so each call picks up the
        // view after any replacement.
        return page.getSupportFragmentManager().findFragmentById(R.id.vfrag_sync_audio).getView();
    }
}
