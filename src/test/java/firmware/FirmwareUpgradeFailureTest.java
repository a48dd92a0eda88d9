package firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Upgrade failure: a download that breaks off on the speaker is shown as a failed upgrade, the speaker keeps its
// firmware, and once it is back the page offers a retry.
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeFailureTest {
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
    public void aBrokenDownloadIsShownAsFailedWithARetry() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.failDownload();
        // frames come as the clock runs (the failed page's restart image turns for ever)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        try {
            Activity upgrade = FirmwareUpgradeTest.upgradeFromTheOffer(speaker);
            String shown = FirmwareUpgradeTest.await(upgrade, "Upgrade failed");
            assertTrue(shown, shown.contains("Upgrade failed"));
            shown = FirmwareUpgradeTest.await(upgrade, "Retry");
            assertTrue(shown, shown.contains("successfully restarted"));
            assertEquals("1.0.0", speaker.getFirmware());
        } finally {
            speaker.stop();
        }
    }
}
