/*
 * Checks that the discovery record the app makes after start reaches the statistics backend. The
 * test opens the shell with the speaker, takes the first discovered device's uuid, and polls the
 * backend's records for module discoverDevice until that uuid appears.
 */
package analytics;

import static org.junit.Assert.assertTrue;

import com.galsaza.service.UpnpDeviceManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import settings.Screens;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The usage records the app keeps reach the statistics backend: half a minute after the start, the record of
// the speakers discovery found, with the speaker in it.
@RunWith(RobolectricTestRunner.class)
public class UsageRecordsTest {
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
    public void theStartsRecordOfTheSpeakersFoundReachesTheBackend() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            Screens.shellWith(speaker);
            String uuid = UpnpDeviceManager.getInstance().getDeviceItems().get(0).devStatus.uuid;
            String kept = "";
            // Polls at most 60 times, one second apart (about a minute), and stops as soon as the
            // uuid shows up.
            for (int i = 0; i < 60 && !kept.contains(uuid); i++) {
                StartApp.idle(1000);
                kept = Screens.get("https://statistics.cloud.example/v1/records?module=discoverDevice");
            }
            // "num":1.0 together with a one-element deviceList means exactly this one speaker was
            // reported.
            assertTrue(uuid + " in " + kept, kept.contains("\"num\":1.0") && kept.contains("\"deviceList\":[\"" + uuid + "\"]"));
            assertTrue(kept, kept.contains("\"level\":\"INFO\""));
        } finally {
            speaker.stop();
        }
    }
}
