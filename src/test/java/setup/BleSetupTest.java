package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Job 12: BLE set-up: after the power-on check the wizard finds the new speaker over Bluetooth, reads the networks it
// sees over GATT, sends the home network and its password (a wrong one is refused with the code's message), and shows
// the speaker found on that network.
@RunWith(RobolectricTestRunner.class)
public class BleSetupTest extends SetupRun {

    @BeforeClass
    public static void bleProduct() {
        AppConfig.bleSetup = true; // a product set up over BLE: the application starts its BLE manager
    }

    @Test
    public void theSpeakerFoundOverBluetoothJoinsTheHomeNetworkAndIsFoundOnIt() throws Exception {
        AppConfig.directLinkEnabled = true;
        AppConfig.directDeviceListEnabled = true;
        AppConfig.isPowerOnStepEnabled = true; // its set-up begins with the power-on check
        SpeakerStandIn speaker = newSpeaker();
        try {
            bluetooth(speaker);
            LinkDeviceAddActivity wizard = StartApp.startTo(LinkDeviceAddActivity.class, false);
            waitFor("Add Device", 15);
            click(wizard, "Add Device");
            click(wizard, "Next");
            click(wizard, "Yes"); // powered on
            click(wizard, "Yes"); // the light flashes
            click(wizard, "Yes"); // search for it
            String shown = waitFor("Setup this device", 20);
            assertTrue(shown, shown.contains("Setup this device"));
            click(wizard, "Setup this device");
            shown = waitFor(HOME, 20);
            assertTrue(shown, shown.contains(HOME));
            // a wrong password: the speaker refuses it, the page says so and Retry asks again
            find(wizard, EditText.class).setText("wrong-password");
            click(wizard, "Next");
            shown = waitFor("correct password", 20);
            assertTrue(shown, shown.contains("UH OH") && shown.contains("Please make sure the correct password is entered"));
            assertEquals("", speaker.joinedNetwork());
            click(wizard, "Retry");
            waitFor(HOME, 10);
            find(wizard, EditText.class).setText(HOME_PASSWORD);
            click(wizard, "Next");
            shown = waitFor("Current Wi Fi strength", 40);
            assertEquals(HOME, speaker.joinedNetwork());
            assertTrue(shown, shown.contains("Current Wi Fi strength"));
        } finally {
            speaker.stop();
        }
    }
}
