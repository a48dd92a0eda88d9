package setup;

import static org.junit.Assert.assertTrue;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Job 9: the add-device wizard opened from the device list: the Amazon Alexa option of a speaker that is not signed
// in opens the wizard on its Alexa step, which offers the sign-in.
@RunWith(RobolectricTestRunner.class)
public class WizardFromDeviceListTest extends SetupRun {

    @Test
    public void theAlexaOptionOfASpeakerNotSignedInOpensTheWizardOnItsAlexaStep() throws Exception {
        AppConfig.alexaEnabled = true; // a product with Alexa
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.alexa(true);
        try {
            deviceOption(StartApp.toMainShell(false), "amazon_alexa_test");
            String shown = waitFor("Sign in with Amazon", 15);
            assertTrue(String.valueOf(StartApp.top()), StartApp.top() instanceof LinkDeviceAddActivity);
            assertTrue(shown, shown.contains("Sign in with Amazon"));
        } finally {
            speaker.stop();
        }
    }
}
