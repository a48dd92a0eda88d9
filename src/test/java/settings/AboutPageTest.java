/*
 * Drives the app under Robolectric from the Settings tab's App Version row to the About page, and
 * checks its heading, its version line and its maker text. It then counts taps on the version view
 * until debug mode turns on. The web service starts once before the class and is closed after it.
 * The test starts its own speaker and stops it in finally, even when an assertion fails.
 */
package settings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The Settings tab's "App Version" row opens the About page with the app's version and the maker's address;
// ten quick taps on the version turn on debug mode, which the version then shows.
@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {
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
    public void theVersionRowOpensTheAboutPageWhoseVersionTurnsOnDebugModeAfterTenQuickTaps() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            Screens.tapRow(Screens.settingsTab(StartApp.toMainShell(false)), "App Version");
            Activity about = StartApp.top();
            String shown = Screens.texts(about);
            // The expected version comes from the application's own getSystemInfo, so the
            // assertions follow whatever version string the build reports.
            String version = WAApplication.instance.getSystemInfo();
            assertTrue(shown, shown.contains("About\n") && shown.contains("Ver:" + version + "\n"));
            assertTrue(shown, shown.contains("Sample Sound GmbH"));

            // Nine taps must leave the version line unchanged, and the tenth must add _Debug, so
            // the check between them fails if debug mode turns on early.
            for (int i = 0; i < 9; i++) about.findViewById(R.id.app_version).performClick();
            assertTrue(Screens.texts(about), Screens.texts(about).contains("Ver:" + version + "\n"));
            about.findViewById(R.id.app_version).performClick();
            assertTrue(Screens.texts(about), Screens.texts(about).contains("Ver:" + version + "_Debug\n"));
        } finally {
            speaker.stop();
        }
    }
}
