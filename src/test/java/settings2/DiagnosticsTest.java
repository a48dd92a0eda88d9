/*
 * One test opens three pages in turn from the same device options list, leaving each with
 * VolumeAndPowerTest.back before the next row is chosen. WebStandIn.launch's resource lives for
 * the whole class, and the speaker is stopped in a finally block whether the checks pass or fail.
 * Every check waits through DeviceSettings.await, which rereads the page's texts every 250 ms
 * until the wanted text shows or the time runs out.
 */
package settings2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

// The developer tests of the device options against the stand-in speaker: the UPnP test repeats the checked
// requests and logs those that fail (the stand-in has no GetInfoEx); the reboot test reboots it and counts the rounds
// it comes back from; the on/off test counts the times it goes off and comes back.
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    /**
     * Static because JUnit's BeforeClass and AfterClass methods must be static; it holds the
     * resource from startWeb to stopWeb.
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
    public void theUpnpTestLogsFailedRequestsAndTheRebootAndOnOffTestsCountTheSpeakersRestarts() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            ListView options = DeviceSettings.deviceOptions(StartApp.toMainShell(false));

            Activity upnp = DeviceSettings.choose(options, "UPnP test");
            upnp.findViewById(R.id.cb_deviceinfo).performClick();
            upnp.findViewById(R.id.cb_statusex).performClick();
            upnp.findViewById(R.id.cb_infoex).performClick();
            upnp.findViewById(R.id.btn_start).performClick();
            // Of the three requests only getInfoEx may log anything, and only as an error: a line
            // for the device info or statusEx request fails the assertion below.
            String log = DeviceSettings.await(upnp, ":getInfoEx:error", 6000);
            assertTrue(log, log.contains("=Start=") && log.contains(":getInfoEx:error")
                && !log.contains(":getcontrolDeviceInfo:") && !log.contains(":statusEx:"));
            upnp.findViewById(R.id.btn_stop).performClick();
            assertTrue(DeviceSettings.await(upnp, "=Stop=", 1000).contains("=Stop="));
            VolumeAndPowerTest.back(upnp);

            Activity page = DeviceSettings.choose(options, "Reboot test");
            page.findViewById(R.id.btn_start).performClick();
            // The speaker has up to 15 s to go offline and come back, and by then the reboot line
            // and the offline line must both be shown.
            String shown = DeviceSettings.await(page, "round 1: back after", 15000);
            assertTrue(shown, shown.contains("round 1: reboot") && shown.contains("offline after"));
            page.findViewById(R.id.btn_stop).performClick();
            assertTrue(DeviceSettings.await(page, "stop after 1 rounds", 5000).contains("stop after 1 rounds"));
            VolumeAndPowerTest.back(page);

            page = DeviceSettings.choose(options, "On/off test");
            page.findViewById(R.id.btn_start).performClick();
            // The speaker is away for 2000 ms while the page watches; the page must first count it
            // offline (online 0, offline 1) and then back online (online 1, offline 1) within 10
            // s.
            speaker.restart(2000);
            shown = DeviceSettings.await(page, "(online 1, offline 1)", 10000);
            assertTrue(shown, shown.contains("offline (online 0, offline 1)"));
            page.findViewById(R.id.btn_stop).performClick();
            assertTrue(DeviceSettings.await(page, "stop: online 1, offline 1", 5000).contains("stop: online 1, offline 1"));
        } finally {
            speaker.stop();
        }
    }
}
