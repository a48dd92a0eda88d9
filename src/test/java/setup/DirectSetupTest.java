package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Direct (soft-AP) set-up, the Android-O flow: on the speaker's own access point (a tip names it) the app lists
// the networks the speaker sees, refuses a too short password, sends the chosen network (wlanConnectApEx) and finds the
// speaker on it once the phone is back home.
@RunWith(RobolectricTestRunner.class)
public class DirectSetupTest extends SetupRun {

    @Test
    public void onTheSpeakersAccessPointTheAppListsItsNetworksAndSendsTheChosenOne() throws Exception {
        SpeakerStandIn speaker = newSpeaker();
        try {
            LinkDeviceAddActivity wizard = directToNetworks(speaker);
            assertTrue(ShadowToast.showedToast("Connected to " + SPEAKER_AP));
            ListView list = find(wizard, ListView.class);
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
            String shown = backHome(speaker);
            assertTrue(shown, shown.contains("Connected") && shown.contains("Current Wi Fi strength"));
        } finally {
            speaker.stop();
        }
    }
}
