/*
 * One play session on a three-track queue drives both views. Ui.startWith opens the shell on the
 * speaker, the footer tap opens AllPlayControlActivity, and every later control is on that view
 * while the checks read the speaker's state back. Changes the view shows after the speaker acts
 * are polled with Ui.await; changes sent to the speaker are checked right after the tap or drag.
 * The steps build on each other: prev returns from the track that next chose, and the second play
 * tap resumes what the first one paused.
 */
package com.galsaza.view.pagesmsccenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Now playing: the bar of the main shell shows what the chosen speaker plays; its footer opens the full play
// view, whose controls change the speaker's state, which the view then shows (the mute button its mute). Before the bar
// has the track's info, its quality line holds no "null" parts.
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    @Test
    public void theBarShowsTheTrackAndTheFullViewControlsTheSpeaker() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            speaker.playTracks("Morning", "Song One", "Artist A", "Song Two", "Artist B", "Song Three", "Artist C");
            MusicContentPagersActivity shell = Ui.startWith(speaker);
            // Read at once, before the await below, so the quality line is checked while the bar
            // still lacks the track's info.
            assertFalse(Ui.text(shell, R.id.vquality_new).contains("null"));
            // The whole bar's text, kept only as the failure message in case Song One never shows.
            String bar = Ui.texts(shell.findViewById(R.id.ct_btm_content));
            assertTrue(bar, Ui.await(() -> Ui.text(shell, R.id.vsong_name).equals("Song One")));
            assertEquals("Artist A", Ui.text(shell, R.id.vsinger_name));

            Ui.tap(shell.findViewById(R.id.vfooter));
            StartApp.follow(false);
            Activity full = StartApp.top();
            assertTrue(full instanceof AllPlayControlActivity);
            assertEquals("Song One", Ui.text(full, R.id.vsong_name));
            assertEquals(30, ((SeekBar) full.findViewById(R.id.vseek_vol)).getProgress());

            Ui.tap(full.findViewById(R.id.vsong_next));
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().startsWith("Morning #2 Song Two"));
            assertTrue(Ui.await(() -> Ui.text(full, R.id.vsong_name).equals("Song Two")));
            assertEquals("Artist B", Ui.text(full, R.id.vsinger_name));
            Ui.tap(full.findViewById(R.id.vsong_prev));
            assertTrue(Ui.await(() -> Ui.text(full, R.id.vsong_name).equals("Song One")));

            Ui.tap(full.findViewById(R.id.vsong_play));
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().endsWith("PAUSED_PLAYBACK"));
            Ui.tap(full.findViewById(R.id.vsong_play));
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().endsWith(" PLAYING"));

            Ui.drag(full.findViewById(R.id.vseek_time), 90);
            assertTrue(String.valueOf(speaker.position()), speaker.position() >= 90 && speaker.position() < 100);
            // A position of 90 to 99 seconds reads 1:30 to 1:39, hence the "1:3" prefix.
            assertTrue(Ui.text(full, R.id.vsong_timetick), Ui.text(full, R.id.vsong_timetick).startsWith("1:3"));

            Ui.drag(full.findViewById(R.id.vseek_vol), 55);
            assertEquals(55, speaker.getVolume());
            ImageView mute = full.findViewById(R.id.vvolume_bar);
            Ui.tap(mute);
            assertTrue(speaker.isMuted());
            // The mute icon is recognised by the resource its drawable was created from, read
            // through Robolectric's shadow.
            assertTrue(Ui.await(() -> shadowOf(mute.getDrawable()).getCreatedFromResId() == R.drawable.icon_playview_mute));
            Ui.tap(mute);
            assertTrue(Ui.await(() -> shadowOf(mute.getDrawable()).getCreatedFromResId() == R.drawable.icon_playtrl_volume_normal));

            Ui.tap(full.findViewById(R.id.vsong_mode)); // shuffle on, the list repeated
            assertEquals(2, speaker.getLoopMode());
            Ui.tap(full.findViewById(R.id.vsong_more)); // the track repeated
            assertEquals(5, speaker.getLoopMode());
        } finally {
            speaker.stop();
        }
    }
}
