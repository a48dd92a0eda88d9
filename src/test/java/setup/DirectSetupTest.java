package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Job 11: direct (soft-AP) set-up, the Android-O flow: on the speaker's own access point the app lists the networks
// the speaker sees, refuses a too short password, sends the chosen network (wlanConnectApEx) and finds the speaker on
// it once the phone is back home.
@RunWith(RobolectricTestRunner.class)
public class DirectSetupTest extends SetupRun {

    @Test
    public void onTheSpeakersAccessPointTheAppListsItsNetworksAndSendsTheChosenOne() throws Exception {
        AppConfig.directLinkEnabled = true; // a product with the direct set-up
        SpeakerStandIn speaker = newSpeaker();
        try {
            LinkDeviceAddActivity wizard = StartApp.startTo(LinkDeviceAddActivity.class, false);
            waitFor("Add Device", 15);
            click(wizard, "Add Device");
            // to the phone's Wi-Fi settings, onto the speaker's access point, and back
            click(wizard, "Settings");
            StartApp.away(() -> {
                speaker.phoneOnAp(true);
                phoneOn(SPEAKER_AP, SPEAKER_BSSID, speaker.address());
            });
            String shown = waitFor("SELECT NETWORK", 30);
            assertTrue(shown, shown.contains("SELECT NETWORK"));
            ListView list = find(wizard, ListView.class);
            for (int i = 0; i < 20 && list.getCount() == 0; i++) StartApp.idle(500);
            List<String> networks = new ArrayList<>();
            for (int i = 0; i < list.getCount(); i++) {
                networks.add(ByteStringUtils.decodeHexString(((ApScanItem) list.getItemAtPosition(i)).SSID));
            }
            assertEquals(List.of(HOME, "Neighbour"), networks);
            list.performItemClick(null, 0, 0);
            EditText password = find(wizard, EditText.class);
            password.setText("abc");
            click(wizard, "Continue");
            assertEquals("Password length needs to be at least 5 characters", ShadowToast.getTextOfLatestToast());
            assertEquals("", speaker.joinedNetwork());
            password.setText(HOME_PASSWORD);
            click(wizard, "Continue");
            assertEquals(HOME, speaker.joinedNetwork());
            // the speaker's access point goes down: the phone is back on the home network
            speaker.phoneOnAp(false);
            phoneOn(HOME, HOME_BSSID, "127.0.0.1");
            shown = waitFor("Current Wi Fi strength", 40);
            assertTrue(shown, shown.contains("Connected") && shown.contains("Current Wi Fi strength"));
        } finally {
            speaker.stop();
        }
    }
}
