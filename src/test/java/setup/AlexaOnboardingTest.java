package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.alexa.AlexaLanItem;
import com.zentalia.alexa.AlexaActivity;

import config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Job 15: after naming, a speaker with Alexa built in and not signed in goes on to the Alexa onboarding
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
            ListView names = naming.findViewById(R.id.list_names);
            for (int i = 0; i < names.getCount(); i++) {
                if ("Office".equals(String.valueOf(names.getItemAtPosition(i)))) names.performItemClick(null, i, i);
            }
            naming.findViewById(R.id.btn_next).performClick();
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
            ListView languages = find(alexa, ListView.class);
            for (int i = 0; i < languages.getCount(); i++) {
                if ("de-DE".equals(((AlexaLanItem) languages.getItemAtPosition(i)).language)) {
                    languages.performItemClick(null, i, i);
                }
            }
            StartApp.idle(1000);
            android.app.Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(texts(confirm.getWindow().getDecorView()), texts(confirm.getWindow().getDecorView()).contains("Yes, change"));
            find(confirm.getWindow().getDecorView(), v -> v instanceof TextView
                && "Yes, change".equals(((TextView) v).getText().toString())).performClick();
            StartApp.idle(2000);
            assertEquals("de-DE", speaker.getAlexaLanguage());
        } finally {
            speaker.stop();
        }
    }

    /** The browser's part of Amazon's sign-in form: the test account sent, the redirect it answers with. */
    private static String signInOnAmazon(Uri form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("https://www.amazon.com/ap/signin").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        StringBuilder body = new StringBuilder("email=" + URLEncoder.encode(WebStandIn.USER, "UTF-8")
            + "&password=" + URLEncoder.encode(WebStandIn.PASSWORD, "UTF-8"));
        for (String k : new String[]{"client_id", "scope", "response_type", "redirect_uri"}) {
            body.append('&').append(k).append('=').append(URLEncoder.encode(form.getQueryParameter(k), "UTF-8"));
        }
        post.getOutputStream().write(body.toString().getBytes("UTF-8"));
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }
}
