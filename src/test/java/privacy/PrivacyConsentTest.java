/*
 * Runs the app under the zh-rCN qualifier, starting at the splash screen, with a speaker and a web
 * server launched for the class. It takes the consent dialog the splash shows and clicks the
 * second clickable span of its text to open the details page. It checks that page's title and that
 * its WebView loaded the bundled privacy.html, then goes back. Confirming the dialog must then
 * reach the main shell. After the recorded dialogs are reset, a fresh start to the main shell must
 * show no dialog at all.
 */
package privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.Splash2Activity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import settings.Screens;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// On a phone set to simplified Chinese the splash asks for consent to the privacy policy; its phrase opens the
// policy's details; consenting opens the main shell, and the consent is kept: the next start asks no more.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PrivacyConsentTest {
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
    public void theSplashAsksForConsentOnceAndShowsThePolicysDetails() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            StartApp.startTo(Splash2Activity.class, false);
            StartApp.idle(2500);
            Dialog consent = ShadowDialog.getLatestDialog();
            assertTrue(consent.isShowing());
            TextView info = consent.findViewById(R.id.tv_info);
            // The info text is a Spanned whose ClickableSpans are fetched over the whole text, and
            // index 1 is the policy phrase.
            ClickableSpan[] phrases = ((Spanned) info.getText()).getSpans(0, info.getText().length(), ClickableSpan.class);
            phrases[1].onClick(info); // 《隐私政策》
            StartApp.follow(false);
            Activity details = StartApp.top();
            assertTrue(Screens.texts(details), Screens.texts(details).contains("隐私政策\n"));
            String url = shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals("file:///android_asset/privacy.html", url);
            // Opening the asset throws if privacy.html is not packaged, so the loaded URL is known
            // to name a real file.
            RuntimeEnvironment.getApplication().getAssets().open("privacy.html").close();
            details.findViewById(R.id.vback).performClick();
            StartApp.follow(false);

            consent.findViewById(R.id.vconfirm).performClick();
            // Up to 10 rounds of a 1.5 s idle and a follow, until the main shell is on top.
            for (int i = 0; i < 10 && !(StartApp.top() instanceof MusicContentPagersActivity); i++) {
                StartApp.idle(1500);
                StartApp.follow(false);
            }
            assertFalse(consent.isShowing());
            assertTrue(StartApp.top() instanceof MusicContentPagersActivity);

            // Resetting forgets the consent dialog, so a null latest dialog after the next start
            // proves that start showed none.
            ShadowDialog.reset();
            StartApp.toMainShell(false);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            speaker.stop();
        }
    }
}
