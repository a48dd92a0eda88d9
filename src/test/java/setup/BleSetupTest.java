package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.zentalia.setup.RenameActivity;

import config.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// BLE set-up: after the power-on check the wizard finds the new speaker over Bluetooth, reads the networks it
// sees over GATT, sends the home network and its password (a wrong one is refused with the code's message), and shows
// the speaker found on that network, which OK leads on to name.
@RunWith(RobolectricTestRunner.class)
public class BleSetupTest extends SetupRun {

    @BeforeClass
    public static void bleProduct() {
        AppConfig.bleSetup = true; // a product set up over BLE: the application starts its BLE manager
    }

    @Test
    public void theSpeakerFoundOverBluetoothJoinsTheHomeNetworkAndIsFoundOnIt() throws Exception {
        SpeakerStandIn speaker = newSpeaker();
        try {
            LinkDeviceAddActivity wizard = bleToPassword(speaker);
            // a wrong password: the speaker refuses it, the page says so and Retry asks again
            find(wizard, EditText.class).setText("wrong-password");
            click(wizard, "Next");
            String shown = waitFor("correct password", 20);
            assertTrue(shown, shown.contains("UH OH") && shown.contains("Please make sure the correct password is entered"));
            assertEquals("", speaker.joinedNetwork());
            click(wizard, "Retry");
            waitFor(HOME, 10);
            find(wizard, EditText.class).setText(HOME_PASSWORD);
            click(wizard, "Next");
            shown = waitFor("Current Wi Fi strength", 40);
            assertEquals(HOME, speaker.joinedNetwork());
            assertTrue(shown, shown.contains("Current Wi Fi strength"));
            // OK: the firmware check, then the naming page names the speaker found
            click(wizard, "OK");
            waitFor("Rename It", 20);
            Activity naming = StartApp.top();
            assertTrue(String.valueOf(naming), naming instanceof RenameActivity);
            pickName(naming, "Kitchen");
            StartApp.idle(3000);
            assertEquals("Kitchen", speaker.getName());
        } finally {
            speaker.stop();
        }
    }
}
