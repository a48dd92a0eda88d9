/*
 * Builds the speaker itself, so it can be put on its backup firmware with a network name and
 * secret and offered 1.1.0 before it starts. System properties point the app's SSDP discovery at
 * the loopback address and the speaker's port. The test waits on the Devices tab for the update
 * tip popup and confirms it. On the forced upgrade page it presses Update all, then polls the
 * page's text with FirmwareUpgradeTest.await until the speaker's row reads Done.
 */
package firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// A speaker on its backup firmware that is offered a newer one must be upgraded: the Devices tab says so, and
// its confirm opens the forced upgrade page, whose Update all upgrades the speaker with its progress shown.
@RunWith(RobolectricTestRunner.class)
public class ForcedUpgradeTest {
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
    public void aSpeakerOnItsBackupFirmwareIsUpgradedFromTheForcedUpgradePage() throws Exception {
        SpeakerStandIn speaker = new SpeakerStandIn(80, 0);
        speaker.backupFirmware("Home Network", "home-secret");
        speaker.offerFirmware("1.1.0");
        speaker.start();
        System.setProperty("upnp.ssdp.address", "127.0.0.1");
        // The speaker's own SSDP port, read after start, is the one discovery is pointed at.
        System.setProperty("upnp.ssdp.port", String.valueOf(speaker.ssdpPort()));
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
            PopupWindow tip = null;
            // Up to 40 polls of 500 ms, until the latest popup window the application recorded is
            // showing.
            for (int i = 0; i < 40 && (tip == null || !tip.isShowing()); i++) {
                StartApp.idle(500);
                tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            }
            assertTrue(tip != null && tip.isShowing());
            tip.getContentView().findViewById(R.id.update_tips_confirm).performClick();
            StartApp.idle(500);
            StartApp.follow(false);
            Activity force = StartApp.top();
            assertEquals("com.galsaza.view.pagesdevconfig.devicesForceOTA.view.ForceUpdateActivity", force.getClass().getName());
            Button update = force.findViewById(R.id.btn_update);
            assertEquals("update all", update.getText().toString());
            update.performClick();
            // await wraps each line in bars, so |Done| matches a line that is exactly Done and not
            // a longer text containing the word.
            String shown = FirmwareUpgradeTest.await(force, "|Done|");
            assertTrue(shown, shown.contains("|Stand-in Speaker|") && shown.contains("|Done|"));
            assertEquals("1.1.0", speaker.getFirmware());
        } finally {
            speaker.stop();
        }
    }
}
