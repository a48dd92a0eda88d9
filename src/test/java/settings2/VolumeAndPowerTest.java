/*
 * One test works through four pages opened in turn from the same device options list, closing each
 * with back before the next row is chosen. After each change it reads the speaker's own value.
 * DiagnosticsTest also leaves its pages through back.
 */
package settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Volume and power limits, from the device options: the maximum volume, the line-out level, the volume
// buttons remapped to next/previous, the sleep timer.
@RunWith(RobolectricTestRunner.class)
public class VolumeAndPowerTest {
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
    public void theOptionsSetTheVolumeLimitLineOutVolumeButtonsAndSleepTimerOnTheSpeaker() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            ListView options = DeviceSettings.deviceOptions(StartApp.toMainShell(false));

            Activity page = DeviceSettings.choose(options, "Volume Limit");
            // The 1000 ms idle lets the first click settle before the second. After the second
            // click, the page's 98% and the speaker's maximum volume must agree.
            page.findViewById(R.id.minus_volume).performClick();
            StartApp.idle(1000);
            page.findViewById(R.id.minus_volume).performClick();
            String shown = DeviceSettings.await(page, "|98%|", 3000);
            assertTrue(shown, shown.contains("|98%|"));
            assertEquals(98, speaker.getMaxVolume());
            back(page);

            page = DeviceSettings.choose(options, "Line-Out Level");
            page.findViewById(R.id.vlayout2).performClick();
            StartApp.idle(1000);
            assertEquals(1, speaker.getVolumeControl());
            assertEquals(View.VISIBLE, page.findViewById(R.id.vcheck2).getVisibility());
            back(page);

            page = DeviceSettings.choose(options, "Override volume buttons");
            StartApp.idle(1000);
            page.findViewById(R.id.onOff).performClick();
            StartApp.idle(1000);
            // The speaker's button map must hold VolumeUp mapped to next, matched as this exact
            // JSON pair.
            assertTrue(speaker.getButtons(), speaker.getButtons().contains("{\"index\":\"VolumeUp\",\"value\":\"next\"}"));
            back(page);

            page = DeviceSettings.choose(options, "Sleep Timer");
            drag(page.findViewById(R.id.sb_time), 0.5f);
            StartApp.idle(1500);
            // After a touch at the bar's middle and 1500 ms, the speaker's timer must lie above
            // 1700 and at most 1800, and the countdown must be visible.
            assertTrue(String.valueOf(speaker.getSleepTimer()), speaker.getSleepTimer() > 1700 && speaker.getSleepTimer() <= 1800);
            assertEquals(View.VISIBLE, page.findViewById(R.id.countdownView).getVisibility());
        } finally {
            speaker.stop();
        }
    }

    /**
     * Closes a page opened by DeviceSettings.choose: a back press, 500 ms idle, then
     * StartApp.follow(false), before the next row is chosen from the options list.
     */
    static void back(Activity page) throws Exception {
        page.onBackPressed();
        StartApp.idle(500);
        StartApp.follow(false);
    }

    /** A finger put down on the bar at the given fraction of its width and lifted there. */
    static void drag(View bar, float at) {
        long t = SystemClock.uptimeMillis();
        // x is measured inside the padding. For example, at 0.5 on a bar 400 px wide with 20 px of
        // padding on each side, x is 20 + 360 × 0.5 = 200; y is the bar's middle.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * at;
        // Down and up 50 ms apart at the same point, with no move between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }
}
