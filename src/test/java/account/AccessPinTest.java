package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Toast;
import android.widget.EditText;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.OptionsPath;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.EnterPINActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.speaker.SpeakerStandIn;
import setup.SetupRun;
import start.StartApp;

// A speaker protected by an access PIN is locked once found, and Rename in its options asks for the PIN first.
// The set-up's last step (a product that asks there, selectDeviceOnCreate) opens the PIN page for the speaker just set
// up: a wrong PIN leaves it locked; set up again, the right one unlocks it and Rename opens.
@RunWith(RobolectricTestRunner.class)
public class AccessPinTest extends SetupRun {

    @BeforeClass
    public static void product() {
        AppConfig.bleSetup = true; // set up over BLE
        AppConfig.selectDeviceOnCreate = true;
    }

    @Test
    public void theSetUpAsksForThePinAWrongOneLeavesTheSpeakerLockedTheRightOneUnlocksIt() throws Exception {
        SpeakerStandIn speaker = newSpeaker();
        speaker.accessPin("4321");
        try {
            setUpWithPin(speaker, "1234");
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Rename");
            assertEquals("Enter the device access PIN first", tip());

            speaker.setUpMode("SoundSystem_1A2B", "HomeNet", HOME_PASSWORD);
            setUpWithPin(speaker, "4321");
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Rename");
            assertTrue(String.valueOf(StartApp.top()), StartApp.top() instanceof AliasSettingActivity);
        } finally {
            speaker.stop();
        }
    }

    /** The tip the app showed last (the toast of the utility library shows its text in a view of its own). */
    private static String tip() {
        Toast toast = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        return toast == null ? "no tip" : text != null ? text : OptionsPath.texts(toast.getView()).trim();
    }

    /** The speaker set up over BLE onto the home network; the PIN page the set-up's last step opens; the PIN sent. */
    private static void setUpWithPin(SpeakerStandIn speaker, String pin) throws Exception {
        LinkDeviceAddActivity wizard = bleToPassword(speaker);
        find(wizard, EditText.class).setText(HOME_PASSWORD);
        click(wizard, "Next");
        for (int i = 0; i < 80 && !(StartApp.top() instanceof EnterPINActivity); i++) {
            StartApp.idle(500);
            StartApp.follow(false);
        }
        Activity page = StartApp.top();
        assertTrue(String.valueOf(page), page instanceof EnterPINActivity);
        ((EditText) page.findViewById(R.id.edit_pin)).setText(pin);
        page.findViewById(R.id.button).performClick();
        for (int i = 0; i < 20 && !page.isFinishing(); i++) StartApp.idle(250);
        assertTrue(page.isFinishing());
        StartApp.follow(false);
    }
}
