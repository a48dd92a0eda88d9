/*
 * Posts a 1.1.0 release to the update cloud, whose web server is launched once for the class. It
 * does this before a speaker is made and the main shell opened. The test then polls the latest
 * dialog until an UpgradeDialog is showing and reads all of its text. It checks the offered
 * version and the release notes, then taps Upgrade to reach the upgrade page.
 */
package firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.UpgradeDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Once the main shell lists a speaker, the app asks the update cloud about its firmware; a newer one released
// there is offered in the upgrade dialog, whose Upgrade button opens the speaker's upgrade page.
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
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
    public void aNewerFirmwareInTheCloudIsOfferedAndItsUpgradeOpensTheUpgradePage() throws Exception {
        release("{\"mcuName\":\"STANDIN\",\"version\":\"1.1.0\",\"releaseNotes\":\"Faster start\"}");
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            StartApp.toMainShell(false);
            Dialog d = null;
            // 40 polls of 500 ms, 20 s of the app's clock; the loop ends as soon as the latest
            // dialog is a showing UpgradeDialog.
            for (int i = 0; i < 40 && !(d instanceof UpgradeDialog && d.isShowing()); i++) {
                StartApp.idle(500);
                d = ShadowDialog.getLatestDialog();
            }
            assertTrue(String.valueOf(d), d instanceof UpgradeDialog && d.isShowing());
            String shown = texts(d.getWindow().getDecorView());
            // The dialog must show the release's mcuName and version together, e.g. STANDIN 1.1.0,
            // as well as its notes.
            assertTrue(shown, shown.contains("STANDIN 1.1.0") && shown.contains("Faster start"));

            d.findViewById(R.id.btn_update).performClick();
            StartApp.follow(false);
            assertEquals("com.zentalia.ota.view.DeviceUpgradeActivity", StartApp.top().getClass().getName());
        } finally {
            speaker.stop();
        }
    }

    private static void release(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://ota.cloud.example/release").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test here, before any screen is checked.
        assertEquals(200, c.getResponseCode());
    }

    private static String texts(View v) {
        // Unlike FirmwareUpgradeTest.texts, visibility is not checked, so hidden text in the
        // dialog is read too. Each TextView adds its text and a newline, even when empty.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
