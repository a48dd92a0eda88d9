package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.zentalia.alexa.AlexaActivity;

import config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// After naming, a speaker with Alexa built in and not signed in goes on to the Alexa onboarding
// (AlexaActivity), whose sign-in opens Amazon's sign-in page for the speaker's own Login with Amazon profile; once the
// user has signed in there, the speaker gets the tokens and the user chooses Alexa's language on it.
@RunWith(RobolectricTestRunner.class)
public class AlexaOnboardingTest extends SetupRun {

    @Test
    public void afterNamingTheAlexaOnboardingSignsInWithTheSpeakersAmazonProfile() throws Exception {
        AppConfig.homeNetworksMode = true; // the rename option opens the set-up's naming page
        AppConfig.alexaSplashEnabled = true; // a speaker not signed in offers the sign-in at once
        AppConfig.alexaLanguageChooseEnabled = true; // a product whose onboarding asks for Alexa's language
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.alexa(true);
        ShadowChoreographer.setPaused(true); // frames as the clock runs: a spinner turns while the speaker signs in
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        try {
            Activity naming = deviceOption(StartApp.toMainShell(false), "Rename");
            pickName(naming, "Office");
            String shown = waitFor("Sign in with Amazon", 15);
            assertEquals("Office", speaker.getName());
            Activity alexa = StartApp.top();
            assertTrue(String.valueOf(alexa), alexa instanceof AlexaActivity);
            click(alexa, "Sign in with Amazon");
            Uri signIn = Uri.parse(shadowOf(find(alexa, WebView.class)).getLastLoadedUrl());
            assertEquals("www.amazon.com", signIn.getHost());
            assertEquals("amzn1.application-oa2-client.standin", signIn.getQueryParameter("client_id"));
            assertEquals("https://standin.example/alexa/auth", signIn.getQueryParameter("redirect_uri"));
            // the user signs in on Amazon's page, which sends the browser on to the profile's address
            WebView page = find(alexa, WebView.class);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signInOnAmazon(signIn));
            shown = waitFor("Please choose your preferred language for Alexa", 15);
            assertTrue(speaker.amazonToken(), speaker.amazonToken().startsWith("Atza|"));
            chooseAlexaLanguage(alexa, "de-DE");
            assertEquals("de-DE", speaker.getAlexaLanguage());
        } finally {
            speaker.stop();
        }
    }
}
