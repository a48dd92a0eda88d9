/*
 * Drives the app from an unbound speaker to an enabled Alexa skill. AccountBindTest's connect and
 * signIn helpers bind the speaker to the account, Done returns to the same Connect page, and a
 * second Connect leads to the skill page. The WebView does not fetch pages here, so signInToAmazon
 * reads the sign-in form from the WebView's last requested URL and posts it over HTTP itself. It
 * then hands the redirect address to the WebView's client. WebStandIn is launched once before the
 * class and closed after it.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import settings.Screens;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Once the speaker is bound to the vendor account, Connect on the Connect to Alexa page leads to its Alexa
// skill; Link opens Amazon's sign-in, and the code it gives enables the skill, linked to the vendor account.
@RunWith(RobolectricTestRunner.class)
public class AlexaSkillLinkTest {
    static AutoCloseable web;

    @BeforeClass
    public static void startWeb() throws Exception {
        web = WebStandIn.launch();
    }

    @AfterClass
    public static void stopWeb() throws Exception {
        web.close();
    }

    @Test
    public void theSkillIsEnabledWithTheCodeOfAmazonsSignIn() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.cloudCapable(true);
        try {
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Binding device");
            Activity connect = StartApp.top();
            Activity signIn = AccountBindTest.connect(connect);
            AccountBindTest.signIn(signIn, WebStandIn.USER, WebStandIn.PASSWORD);
            OptionsPath.await("Device added successfully");
            signIn.findViewById(R.id.btn_next).performClick(); // Done
            StartApp.idle(1000);
            StartApp.follow(false);
            // The sign-in activity must have closed after Done, leaving the Connect page on top.
            // The same Activity object is reused below, so its btn_connect now has to lead to the
            // skill page rather than to sign-in.
            assertEquals(connect, StartApp.top());

            connect.findViewById(R.id.btn_connect).performClick();
            OptionsPath.await("Link");
            assertTrue(OptionsPath.screen(), OptionsPath.screen().contains("Stand-in Speaker"));
            connect.findViewById(R.id.btn_link).performClick();
            StartApp.idle(2000);
            WebView page = connect.findViewById(R.id.id_webView);
            // Robolectric's WebView only records the URL it was asked to load, so that address is
            // where the sign-in form is fetched from.
            String redirect = signInToAmazon(shadowOf(page).getLastLoadedUrl());
            // Passing the Location address to the app's own WebViewClient is the step that hands
            // the app the address, and with it the code, that a browser redirect would deliver.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
            OptionsPath.await("linked successfully");
            String skills = Screens.get("https://api.amazonalexa.com/standin/skills");
            // The skill record must be in the development stage and carry an authCode beginning
            // with "ac-".
            assertTrue(skills, skills.contains("\"skillId\":\"amzn1.ask.skill.standin-speaker\",\"stage\":\"development\",\"authCode\":\"ac-"));
        } finally {
            speaker.stop();
        }
    }

    /** What the sign-in page does in a browser: the form sent with the account; the address it sends the page on to. */
    private static String signInToAmazon(String url) throws Exception {
        String form = Screens.get(url);
        StringBuilder fields = new StringBuilder("email=" + URLEncoder.encode(WebStandIn.USER, StandardCharsets.UTF_8)
            + "&password=" + URLEncoder.encode(WebStandIn.PASSWORD, StandardCharsets.UTF_8));
        // Matches every name="..." value="..." attribute pair in that order, hidden or not, and
        // appends each after email and password. "&quot;" is turned back into a quote before
        // URL-encoding, as a browser would decode the attribute.
        Matcher hidden = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form);
        while (hidden.find()) {
            fields.append('&').append(hidden.group(1)).append('=')
                .append(URLEncoder.encode(hidden.group(2).replace("&quot;", "\""), StandardCharsets.UTF_8));
        }
        // Resolving "/ap/signin" against the form's URL keeps its scheme, host and port but
        // replaces the path and query.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), "/ap/signin").openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable. A followed
        // redirect would hide the address the app must be given.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(fields.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }
}
