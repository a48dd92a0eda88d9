/*
 * One test gives the speaker a BLE remote and a remote named Voice Remote 2 in pairing mode before
 * any screen opens, then opens the Remote page from the device options. The offer comes as a
 * dialog, found by polling Robolectric's latest dialog. Its connect button starts pairing, after
 * which both the page's text and the speaker's paired remote are checked.
 */
package settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import com.galsaza.AudioPro.R;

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

// Remote pairing. With the Bluetooth permissions given, the device options' Remote row opens the remote page;
// Start Pairing has the speaker search for remotes, the one in pairing mode is offered, Pair The Remote pairs it with
// the speaker, and once the speaker reports it connected the page says so.
@RunWith(RobolectricTestRunner.class)
public class RemotePairingTest {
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
    public void theSpeakerFindsTheRemoteInPairingModeAndPairsIt() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.bleRemote(true);
        speaker.remoteInPairingMode("Voice Remote 2");
        try {
            // The permissions are granted before the page opens.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
            Activity page = DeviceSettings.choose(DeviceSettings.deviceOptions(StartApp.toMainShell(false)), "Remote");
            DeviceSettings.await(page, "Start Pairing", 5000);
            // A touch rather than performClick: DeviceSettings.tap sends down and up events, which
            // a view checking isPressed() takes as a finger's.
            DeviceSettings.tap(page.findViewById(R.id.btn_start_pair));
            Dialog offer = null;
            // Up to 60 rounds of 250 ms, about 15 s. A dialog counts only while it is showing, so
            // one already dismissed is not taken for the offer.
            for (int i = 0; i < 60 && offer == null; i++) {
                StartApp.idle(250);
                if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                    offer = ShadowDialog.getLatestDialog();
                }
            }
            assertTrue("no remote offered", offer != null);
            String offered = DeviceSettings.text(offer.getWindow().getDecorView());
            assertTrue(offered, offered.contains("Voice Remote 2"));
            offer.findViewById(R.id.btn_connect).performClick();
            // Pairing gets the longest wait here, up to 45000 ms, for the success text.
            String shown = DeviceSettings.await(page, "connected to remote successfully", 45000);
            assertTrue(shown, shown.contains("Your device is connected to remote successfully"));
            assertEquals("Voice Remote 2", speaker.pairedRemote());
        } finally {
            speaker.stop();
        }
    }
}
