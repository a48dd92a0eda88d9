package settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The Settings tab's FAQ row opens the FAQ page, whose web view loads the vendor's FAQ from the help site.
@RunWith(RobolectricTestRunner.class)
public class FaqTest {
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
    public void theFaqRowOpensTheFaqPageLoadedFromTheHelpSite() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            Screens.tapRow(Screens.settingsTab(StartApp.toMainShell(false)), "FAQ");
            Activity faq = StartApp.top();
            assertTrue(Screens.texts(faq), Screens.texts(faq).contains("FAQ\n"));
            // the host's web view (Robolectric's) loads nothing itself: the page is read from the address it was given
            String url = shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl();
            String page = Screens.get(url);
            assertTrue(url + "\n" + page, page.contains("<h1>FAQ</h1>") && page.contains("How do I send the app's logs?"));
        } finally {
            speaker.stop();
        }
    }
}
