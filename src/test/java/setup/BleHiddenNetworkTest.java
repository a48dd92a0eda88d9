package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Hidden network: in the BLE set-up the user changes from the phone's network to another one, which the
// speaker does not see: with its name, security and password typed, the speaker joins it.
@RunWith(RobolectricTestRunner.class)
public class BleHiddenNetworkTest extends SetupRun {

    @BeforeClass
    public static void bleProduct() {
        AppConfig.bleSetup = true; // a product set up over BLE: the application starts its BLE manager
    }

    @Test
    public void aHiddenNetworkIsJoinedByItsNameSecurityAndPassword() throws Exception {
        SpeakerStandIn speaker = newSpeaker();
        speaker.hiddenNetwork("Attic", "WPAPSK", "attic-key-2");
        try {
            LinkDeviceAddActivity wizard = bleToPassword(speaker);
            wizard.findViewById(R.id.tv_change_wifi).performClick();
            StartApp.idle(1500);
            String shown = shown(wizard);
            // the networks it sees, a row each, and the OK button's word
            assertTrue(shown, shown.contains(HOME) && shown.contains("Neighbour") && !shown.contains("Attic"));
            assertTrue(shown, shown.contains("OK\n"));
            click(wizard, "Other Network");
            ((EditText) wizard.findViewById(R.id.et_ssid)).setText("Attic");
            wizard.findViewById(R.id.tv_security).performClick(); // the security choice: WPA, not the WPA 2 set
            StartApp.idle(1500);
            ((View) find(wizard.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals("WPA")).getParent()).performClick(); // its row
            StartApp.idle(1000);
            wizard.findViewById(R.id.veasy_link_prev).performClick();
            StartApp.idle(1500);
            assertEquals("WPA", ((TextView) wizard.findViewById(R.id.tv_security)).getText().toString());
            ((EditText) wizard.findViewById(R.id.et_password)).setText("attic-key-2");
            click(wizard, "Next");
            shown = waitFor("Current Wi Fi strength", 40);
            assertEquals("Attic", speaker.joinedNetwork());
            assertTrue(shown, shown.contains("Current Wi Fi strength"));
        } finally {
            speaker.stop();
        }
    }
}
