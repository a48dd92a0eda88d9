package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Calibration: a product that measures the new speaker's audio delay at the end of its set-up. After the
// direct set-up, the naming and Alexa's sign-in and language, the page of things to ask Alexa goes on to the
// calibration, which starts the speaker's own measurement and shows the latency it measured.
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest extends SetupRun {

    @Test
    public void afterTheSetUpTheCalibrationShowsTheLatencyTheSpeakerMeasured() throws Exception {
        AppConfig.calibrationEnabled = true; // a product that calibrates after set-up
        SpeakerStandIn speaker = newSpeaker();
        speaker.alexa(true);
        try {
            LinkDeviceAddActivity wizard = directSetUpKeepingName(speaker);
            click(wizard, "Sign in with Amazon");
            WebView page = find(wizard, WebView.class);
            Uri signIn = Uri.parse(shadowOf(page).getLastLoadedUrl());
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signInOnAmazon(signIn));
            waitFor("Please choose your preferred language for Alexa", 15);
            chooseAlexaLanguage(wizard, "de-DE");
            String shown = waitFor("Here are some of the many things you can ask Alexa", 10);
            click(wizard, "Next");
            StartApp.follow(false);
            Activity calibration = StartApp.top();
            assertTrue(String.valueOf(calibration), calibration instanceof ContainerActivity && wizard.isFinishing());
            assertTrue(shown(calibration), shown(calibration).contains("Auto Measurement of Audio Delay"));
            click(calibration, "Calibration");
            assertEquals(0, speaker.getSyncDelay());
            click(calibration, "Let's start");
            shown = waitFor("Measurement is completed successfully", 30);
            assertTrue(shown, shown.contains("Audio path latency 120 ms"));
            assertEquals(120, speaker.getSyncDelay());
            click(calibration, "Done");
            assertTrue(calibration.isFinishing());
        } finally {
            speaker.stop();
        }
    }
}
