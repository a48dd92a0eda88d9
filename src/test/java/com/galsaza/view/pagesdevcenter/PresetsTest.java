/*
 * Has the speaker play a track and store a preset under key 2, then opens Preset Content from the
 * device options. The list must show key 1 as empty and key 2 with its saved name. Tapping the
 * second row must make the speaker play that preset's first track. Once the page is closed, the
 * main shell's song name must follow.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.OptionsPath;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The device options' Preset Content lists the speaker's preset keys in key order, and a key's tap plays it.
@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

    @Test
    public void thePresetKeysAreListedInKeyOrderAndATapPlaysOne() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            speaker.playTracks("Morning", "Song One", "Artist A");
            // Only key 2 is filled, so the list must still show key 1 with its empty text ahead of
            // it.
            speaker.savePreset(2, "Evening", "Night Song", "Artist N", "Late Song", "Artist L");
            MusicContentPagersActivity shell = Ui.startWith(speaker);
            OptionsPath.tap(Ui.options(shell, speaker), "Preset Content");
            Activity presets = StartApp.top();
            assertTrue(presets instanceof DeviceContentActivity);
            ListView list = presets.findViewById(R.id.vlist);
            // The list fills after the page opens, so the check is retried through Ui.await; on
            // failure the message shows the list's text.
            assertTrue(Ui.texts(list), Ui.await(() -> Ui.texts(list).startsWith("1\nContent is empty\n2\nEvening\n")));

            // Child 1 is the row for key 2, since key 1 takes child 0.
            Ui.tap(list.getChildAt(1));
            // The speaker's now-playing text must start with the preset name and then its first
            // track, Night Song.
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().startsWith("Evening #1 Night Song"));
            presets.finish();
            StartApp.follow(false);
            // After the preset page finishes and the shell is back on top, its song name must show
            // the preset's first track.
            assertTrue(Ui.await(() -> Ui.text(shell, R.id.vsong_name).equals("Night Song")));
        } finally {
            speaker.stop();
        }
    }
}
