package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galsaza.AudioPro.R;
import com.zentalia.setup.RenameActivity;

import config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Naming a speaker on the naming page of the set-up (RenameActivity): the name picked is sent to the speaker
// and the device list shows it.
@RunWith(RobolectricTestRunner.class)
public class RenameTest extends SetupRun {

    @Test
    public void theNamePickedIsSentToTheSpeakerAndTheDeviceListShowsIt() throws Exception {
        AppConfig.homeNetworksMode = true; // a product whose rename option opens the set-up's naming page
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            Activity shell = StartApp.toMainShell(false);
            Activity page = deviceOption(shell, "Rename");
            assertTrue(String.valueOf(page), page instanceof RenameActivity);
            pickName(page, "Kitchen");
            StartApp.idle(3000);
            StartApp.follow(false);
            assertEquals("Kitchen", speaker.getName());
            // back on the main shell, the device list names the speaker so
            String listed = "";
            for (int i = 0; i < 20 && !listed.contains("Kitchen"); i++) {
                StartApp.idle(500);
                listed = texts(StartApp.top().findViewById(R.id.vdevice_list));
            }
            assertTrue(listed, listed.contains("Kitchen"));
        } finally {
            speaker.stop();
        }
    }
}
