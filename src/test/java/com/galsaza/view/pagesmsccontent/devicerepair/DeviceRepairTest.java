package com.galsaza.view.pagesmsccontent.devicerepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// A speaker that answers discovery but not its control is listed as one the app cannot connect to; its
// row's repair button opens the repair pages, which move on to the success page once the speaker answers again.
@RunWith(RobolectricTestRunner.class)
public class DeviceRepairTest {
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
    public void theRepairButtonOfASpeakerThatCannotBeReachedLeadsToItsRecovery() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        // Control goes down before the app starts, so the app's first look already finds the
        // speaker unreachable.
        speaker.setControlDown(true);
        try {
            // the add-device search finds no speaker it can use; the user closes it
            StartApp.startTo(LinkDeviceAddActivity.class, false).onBackPressed();
            StartApp.idle(500);
            StartApp.follow(false);
            MusicContentPagersActivity shell = (MusicContentPagersActivity) StartApp.top();
            // the phone's DHCP lease on the speaker's network (this machine's loopback): 127.0.0.100/24
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.ipAddress = 100 << 24 | 127;
            dhcp.gateway = 1 << 24 | 127;
            dhcp.netmask = 0x00ffffff;
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setDhcpInfo(dhcp);
            ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
            StartApp.idle(3000);
            View list = shell.findViewById(R.id.vdevice_list);
            String row = texts(list);
            assertTrue(row, row.contains(speaker.getName()) && row.contains("Unable to connect"));

            // from another subnet (127.0.1.100/24) the repair tells to join the speaker's network; the cloud names no router
            dhcp.ipAddress = 100 << 24 | 1 << 16 | 127;
            shadowOf(wifi).setDhcpInfo(dhcp);
            list.findViewById(R.id.tv_fix_it).performClick();
            StartApp.idle(1000);
            Dialog mismatch = ShadowDialog.getLatestDialog();
            // The dialog's buttons are pressed with real touch events through tap, not with
            // performClick.
            tap(mismatch.findViewById(R.id.btn_next));
            StartApp.idle(1000);
            assertTrue(texts(mismatch.getWindow().getDecorView()).contains("on the same Wi Fi network"));
            tap(mismatch.findViewById(R.id.btn_done));
            StartApp.idle(1000);
            dhcp.ipAddress = 100 << 24 | 127;
            shadowOf(wifi).setDhcpInfo(dhcp);

            list.findViewById(R.id.tv_fix_it).performClick();
            StartApp.idle(1000);
            Dialog repair = ShadowDialog.getLatestDialog();
            assertTrue(texts(repair.getWindow().getDecorView()).contains("Let's find your missing device"));
            tap(repair.findViewById(R.id.btn_next));
            StartApp.idle(1000);
            // Once the intro text is gone, the pages have moved past the first step.
            assertFalse(texts(repair.getWindow().getDecorView()).contains("Let's find your missing device"));

            speaker.setControlDown(false);
            // The loop polls up to 30 times, giving the app 1000 ms each time, until the success
            // text shows. The speaker can be found only after its control is back up.
            for (int i = 0; i < 30 && !texts(repair.getWindow().getDecorView()).contains("We found your device"); i++) {
                StartApp.idle(1000);
            }
            assertTrue(texts(repair.getWindow().getDecorView()).contains("We found your device"));
            tap(repair.findViewById(R.id.btn_next));
            StartApp.idle(1000);
            // Next on the success page closes the repair dialog.
            assertFalse(repair.isShowing());
            row = texts(list);
            assertTrue(row, row.contains(speaker.getName()) && !row.contains("Unable to connect"));
            SeekBar volume = list.findViewById(R.id.vdevice_select_volseeker);
            // The volume bar must show the same value the speaker reports, so the row was filled
            // from the speaker once it answered.
            assertEquals(speaker.getVolume(), volume.getProgress());
        } finally {
            speaker.stop();
        }
    }

    /** A finger's tap: down, then up on the view. */
    static void tap(View v) {
        // Both events share one down time, and the up is stamped 50 ms later at point (1,1). The
        // view's touch handling sees a short press near its corner.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static String texts(View v) {
        // Collects every shown TextView's text in tree order, one per line; hidden TextViews and
        // leaves of other kinds add an empty string.
        if (v instanceof TextView) return v.isShown() ? ((TextView) v).getText() + "\n" : "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
