package settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import setup.SetupRun;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// In a product with DuerOS, a speaker with it built in and not signed in goes on after the direct set-up and
// naming to the voice assistant's page, whose sign-in opens Baidu's sign-in page for the speaker's own client; signed in
// there (a wrong password refused), the speaker gets the token, and the tips for the speaker end the set-up.
@RunWith(RobolectricTestRunner.class)
public class DuerOSTest extends SetupRun {

    @BeforeClass
    public static void duerOSProduct() {
        AppConfig.evnonexEnabled = true; // a product with DuerOS: its set-up goes on to the voice assistant
        AppConfig.supportEvnonex = true;
    }

    @Test
    public void afterSetUpTheVoiceAssistantSignsInOnBaiduAndTheSpeakerGetsTheToken() throws Exception {
        SpeakerStandIn speaker = newSpeaker();
        speaker.dueros(true);
        try {
            LinkDeviceAddActivity wizard = directSetUpKeepingName(speaker);
            String shown = waitFor("Sign in to use the voice assistant", 20);
            assertTrue(shown, shown.contains("Sign in to use the voice assistant"));
            click(wizard, "Sign in");
            WebView page = find(wizard, WebView.class);
            Uri signIn = Uri.parse(shadowOf(page).getLastLoadedUrl());
            assertEquals("openapi.baidu.com", signIn.getHost());
            assertEquals(SpeakerStandIn.DUEROS_CLIENT, signIn.getQueryParameter("client_id"));
            // the user signs in on Baidu's page: a wrong password is refused there, the right one sends the browser on
            assertNull(signInOnBaidu(signIn, "wrong-password"));
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signInOnBaidu(signIn, WebStandIn.PASSWORD));
            shown = waitFor("you can ask", 15);
            assertTrue(speaker.amazonToken(), speaker.amazonToken().startsWith("bdtoken."));
            assertTrue(shown, shown.contains(speaker.getName()));
            click(wizard, "Next"); // the tips go on, and then the set-up ends
            click(wizard, "Next");
            assertTrue(wizard.isFinishing());
        } finally {
            speaker.stop();
        }
    }

    /** The browser's part of Baidu's sign-in form: the test account sent; the redirect it answers with, else null. */
    private static String signInOnBaidu(Uri form, String password) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("https://openapi.baidu.com/oauth/2.0/authorize").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        StringBuilder body = new StringBuilder("username=" + URLEncoder.encode(WebStandIn.USER, "UTF-8")
            + "&password=" + URLEncoder.encode(password, "UTF-8"));
        for (String k : new String[]{"client_id", "response_type", "redirect_uri"}) {
            body.append('&').append(k).append('=').append(URLEncoder.encode(form.getQueryParameter(k), "UTF-8"));
        }
        post.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        if (post.getResponseCode() == 302) return post.getHeaderField("Location");
        try (InputStream in = post.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("password is wrong"));
        }
        return null;
    }
}
