package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The add-device wizard the start opens finds no speaker, and its EasyLink steps send the home
// network by smart-link to the new speaker, which joins it, is found on the network and is named on the naming page.
@RunWith(RobolectricTestRunner.class)
public class EasyLinkSetupTest extends SetupRun {

    @Test
    public void theWizardAtStartSendsTheHomeNetworkToTheNewSpeakerWhichJoinsItAndIsFound() throws Exception {
        SpeakerStandIn speaker = newSpeaker();
        try {
            LinkDeviceAddActivity wizard = StartApp.startTo(LinkDeviceAddActivity.class, false);
            String shown = waitFor("Add Device", 15);
            assertTrue(shown, shown.contains("Add Device")
                && shown.contains("powered up.Your phone is connected to " + HOME + " please make sure"));
            click(wizard, "Add Device");
            assertTrue(shown(wizard).contains(HOME));
            find(wizard, EditText.class).setText(HOME_PASSWORD);
            click(wizard, "Next");
            assertTrue(shown(wizard).contains("Press the WPS key on device")); // the WPS step, then on
            click(wizard, "Continue");
            shown = waitFor("CONNECTED", 40);
            assertEquals(HOME, speaker.joinedNetwork());
            assertTrue(shown, shown.contains("CONNECTED")
                && shown.contains("Device is connected to " + HOME + " successfully"));
            // a speaker still named by its access point is named next
            click(wizard, "NEXT");
            StartApp.follow(false);
            assertTrue(String.valueOf(StartApp.top()), StartApp.top() instanceof AliasSettingActivity);
            AliasSettingActivity naming = (AliasSettingActivity) StartApp.top();
            ((EditText) naming.findViewById(R.id.vedit1)).setText("Kitchen");
            naming.findViewById(R.id.vmore).performClick();
            StartApp.idle(1500);
            assertEquals("Kitchen", speaker.getName());
        } finally {
            speaker.stop();
        }
    }
}
