/*
 * One Robolectric test finds the speaker's row in the Devices tab, polling until discovery lists
 * it. It taps the row to make the speaker WAApplication's current device. It then drives the row's
 * volume bar, channel button, play button and settings button, checking both the speaker's state
 * and the row's icons after each. Rows are looked up again after each change, since the list may
 * rebind them.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The Devices tab's row of the speaker that discovery found: a tap on it chooses it, its volume bar, channel
// and play buttons reach the speaker, the row shows its state, and its settings button opens the speaker's options.
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Opened before the test and closed after it, shared by the class.
     */
    static AutoCloseable web;

    @BeforeClass
    public static void startWeb() throws Exception {
        web = WebStandIn.launch();
    }

    @AfterClass
    public static void stopWeb() throws Exception {
        web.close();
    }

    @Test
    public void theSpeakersRowChoosesItAndSetsItsVolumeAndChannel() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
            View row = row(shell, speaker.getName());

            View nowPlaying = shell.findViewById(R.id.ct_btm_content);
            // Before the tap the bottom bar does not name the speaker; after it, the bar does.
            assertFalse(texts(nowPlaying).contains(speaker.getName()));
            row.findViewById(R.id.vsong_album).performClick();
            StartApp.idle(1000);
            assertEquals(speaker.uuid, WAApplication.instance.currentDevice.uuid);
            assertTrue(texts(nowPlaying).contains(speaker.getName()));

            SeekBar volume = row.findViewById(R.id.vdevice_select_volseeker);
            // A drag is replayed by calling the listener in touch order: start, change with
            // fromUser true, stop. setProgress alone would report fromUser false.
            SeekBar.OnSeekBarChangeListener drag = shadowOf(volume).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(volume);
            volume.setProgress(55);
            drag.onProgressChanged(volume, 55, true);
            drag.onStopTrackingTouch(volume);
            StartApp.idle(3000);
            assertEquals(55, speaker.getVolume());
            // The row is fetched again, and its bar must show the 55 the speaker now reports.
            assertEquals(55, ((SeekBar) row(shell, speaker.getName()).findViewById(R.id.vdevice_select_volseeker)).getProgress());

            ImageView channel = row(shell, speaker.getName()).findViewById(R.id.vdevice_select_channel_bar);
            // One tap moves the channel to 1, and the icon becomes ic_sortview_channel1.
            channel.performClick();
            StartApp.idle(1000);
            assertEquals(1, speaker.getChannel());
            assertEquals(R.drawable.ic_sortview_channel1, shadowOf(channel.getDrawable()).getCreatedFromResId());

            // the row's play button pauses the speaker playing from elsewhere, and plays it again
            speaker.playTracks("Morning", "Sunrise", "Band");
            // Polls up to 20 × 500 ms = 10 s until the current device reports PLAYING, so the
            // button state is read after the app has seen the playback.
            for (int i = 0; i < 20 && !"PLAYING".equals(WAApplication.instance.currentDevice.devInfoExt.getDlnaPlayStatus()); i++) {
                StartApp.idle(500);
            }
            View play = row(shell, speaker.getName()).findViewById(R.id.vmenu_setting_bgbox);
            // While playing, the button's background is the play drawable. After the tap the
            // speaker pauses and the background becomes the pause drawable.
            assertEquals(R.drawable.select_icon_mymusic_play, shadowOf(play.getBackground()).getCreatedFromResId());
            play.performClick();
            StartApp.idle(2000);
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().endsWith("PAUSED_PLAYBACK"));
            play = row(shell, speaker.getName()).findViewById(R.id.vmenu_setting_bgbox);
            assertEquals(R.drawable.select_icon_mymusic_pause, shadowOf(play.getBackground()).getCreatedFromResId());
            play.performClick();
            StartApp.idle(2000);
            // The leading space requires PLAYING as its own word at the end of the speaker's
            // state.
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().endsWith(" PLAYING"));

            // the settings button opens the speaker's options over the shell
            row(shell, speaker.getName()).findViewById(R.id.vmenu_setting_device).performClick();
            StartApp.idle(1000);
            // Popups are found by reading every view the window manager holds and skipping the
            // shell's own decor view.
            WindowManager wm = (WindowManager) shell.getSystemService(Context.WINDOW_SERVICE);
            StringBuilder popups = new StringBuilder();
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                if (v != shell.getWindow().getDecorView()) popups.append(texts(v));
            }
            // The options show the speaker's name in upper case along with "Speaker Info".
            assertTrue(popups.toString(), popups.toString().contains(speaker.getName().toUpperCase())
                && popups.toString().contains("Speaker Info"));
        } finally {
            speaker.stop();
        }
    }

    /** The list's row that names the speaker, once discovery has listed it. */
    static View row(MusicContentPagersActivity shell, String name) throws Exception {
        // Polls up to 20 times, 500 ms apart (about 10 s), and throws an AssertionError naming the
        // speaker if no row shows it.
        ViewGroup list = shell.findViewById(R.id.vdevice_list);
        for (int n = 0; n < 20; n++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
            }
            StartApp.idle(500);
        }
        throw new AssertionError("no row names " + name);
    }

    static String texts(View v) {
        // Unlike Browse.texts, hidden views are not skipped, and a null view gives "" because
        // instanceof fails.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
