/*
 * Opens Chromecast built-in from the device options and taps its switch twice. After each tap, the
 * switch and the speaker's isCastEnabled must agree. btn_first must then lead on to the Supported
 * Audio Apps page.
 */
package settings2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Chromecast built-in from the device options: its switch turns the speaker's cast service on and off, and it
// leads on to the audio apps that cast to it.
@RunWith(RobolectricTestRunner.class)
public class ChromecastTest {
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
    public void theSwitchTurnsTheSpeakersCastServiceOnAndOff() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            Activity page = DeviceSettings.choose(DeviceSettings.deviceOptions(StartApp.toMainShell(false)), "Chromecast built-in");
            CompoundButton cast = page.findViewById(R.id.sw_option);
            // The speaker's cast service starts off, so the first tap must turn it on.
            assertFalse(cast.isChecked());
            DeviceSettings.tap(cast);
            StartApp.idle(1000);
            assertTrue(cast.isChecked() && speaker.isCastEnabled());
            DeviceSettings.tap(cast);
            StartApp.idle(1000);
            // The || makes the check fail if either the switch or the speaker's service is still
            // on.
            assertFalse(cast.isChecked() || speaker.isCastEnabled());

            page.findViewById(R.id.btn_first).performClick();
            StartApp.idle(1000);
            String shown = DeviceSettings.text(page.getWindow().getDecorView());
            // The page's window text is read again after btn_first, and it must show the Supported
            // Audio Apps heading.
            assertTrue(shown, shown.contains("|Supported Audio Apps|"));
        } finally {
            speaker.stop();
        }
    }
}
