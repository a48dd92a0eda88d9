package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The add-device wizard opened from the device list: the Amazon Alexa option of a speaker that is not signed
// in opens the wizard on its Alexa step, whose sign-in with Amazon gives that speaker its tokens.
@RunWith(RobolectricTestRunner.class)
public class WizardFromDeviceListTest extends SetupRun {

    @Test
    public void theAlexaOptionOfASpeakerNotSignedInOpensTheWizardOnItsAlexaStep() throws Exception {
        AppConfig.alexaEnabled = true; // a product with Alexa
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.alexa(true);
        ShadowChoreographer.setPaused(true); // frames as the clock runs: a spinner turns while the speaker signs in
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        try {
            deviceOption(StartApp.toMainShell(false), "amazon_alexa_test");
            String shown = waitFor("Sign in with Amazon", 15);
            assertTrue(String.valueOf(StartApp.top()), StartApp.top() instanceof LinkDeviceAddActivity);
            assertTrue(shown, shown.contains("Sign in with Amazon"));
            // the speaker whose options are open signs in, though it was never tapped
            click(StartApp.top(), "Sign in with Amazon");
            WebView amazon = find(StartApp.top(), WebView.class);
            Uri signIn = Uri.parse(shadowOf(amazon).getLastLoadedUrl());
            assertEquals("amzn1.application-oa2-client.standin", signIn.getQueryParameter("client_id"));
            shadowOf(amazon).getWebViewClient().shouldOverrideUrlLoading(amazon, signInOnAmazon(signIn));
            StartApp.idle(4000);
            assertTrue(speaker.amazonToken(), speaker.amazonToken().startsWith("Atza|"));
        } finally {
            speaker.stop();
        }
    }
}
