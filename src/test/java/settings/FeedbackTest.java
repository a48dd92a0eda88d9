/*
 * Fills in the feedback page's subject, e-mail and description and sends them three times: first
 * with an empty subject, then with a malformed address, then with all fields valid. The send
 * helper sets the three fields, taps send and waits. The hint helper reads the text of the newest
 * dialog, if it is still showing. The support service's stored logs are fetched to check what the
 * rejected attempts did not store and what the valid one did.
 */
package settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Settings tab, "Send us feedback": a report whose subject or e-mail is missing or wrong gets the page's hint
// and is not sent; a whole one reaches the support service with the app's log and the speaker's, and its
// confirmation ID shows.
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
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
    public void aReportGoesWithTheAppsAndTheSpeakersLogsOnlyWhenItsFieldsAreRight() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            // The shell is reached through shellWith, which waits until discovery lists the
            // speaker, because the stored report is later expected to hold a firmware log named
            // after that speaker's address.
            Screens.tapRow(Screens.settingsTab(Screens.shellWith(speaker)), "Send us feedback");
            Activity page = StartApp.top();

            send(page, "", "tester@standin.example", "The speaker is silent");
            assertTrue(hint(), hint().contains("Please enter the subject of the problem"));
            send(page, "No sound", "tester-at-standin", "The speaker is silent");
            assertTrue(hint(), hint().contains("Invalid Email Address"));
            // Neither rejected attempt may have reached the service, so its stored logs are
            // searched for the subject used in both.
            assertFalse(Screens.get("https://support.cloud.example/apiv1/logs").contains("No sound"));

            send(page, "No sound", "tester@standin.example", "The speaker is silent");
            // A valid report first opens a confirmation dialog, and its voption view confirms it
            // before the upload runs.
            ShadowDialog.getLatestDialog().findViewById(R.id.voption).performClick(); // Confirm
            // Polls at most 30 times with a 500 ms idle, about 15 s in all, until the hint shows
            // an ID beginning with FB.
            for (int i = 0; i < 30 && !hint().contains("FB"); i++) StartApp.idle(500);
            assertTrue(hint(), hint().contains("Your confirmation ID is FB1000"));

            String kept = Screens.get("https://support.cloud.example/apiv1/logs");
            assertTrue(kept, kept.contains("\"subject\":\"No sound\",\"email\":\"tester@standin.example\""));
            // The app's log is matched by pattern, because the number in its App/<n>.log name is
            // not fixed by the test.
            assertTrue(kept, kept.matches("(?s).*\"App/\\d+\\.log\".*"));
            assertTrue(kept, kept.contains("\"Firmware/" + speaker.address() + ".log\""));
        } finally {
            speaker.stop();
        }
    }

    private static void send(Activity page, String subject, String email, String description) throws Exception {
        ((EditText) page.findViewById(R.id.et_subject)).setText(subject);
        ((EditText) page.findViewById(R.id.et_email)).setText(email);
        ((EditText) page.findViewById(R.id.et_desc)).setText(description);
        page.findViewById(R.id.feedback_send_audiopro).performClick();
        // Each attempt idles 500 ms so that the page's validation and its hint dialog have run
        // before the caller reads hint().
        StartApp.idle(500);
    }

    private static String hint() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An absent or closed dialog gives an empty string, so callers can call contains directly,
        // and a dismissed dialog's old text never counts as a new hint.
        return d == null || !d.isShowing() ? "" : Screens.texts(d.getWindow().getDecorView());
    }
}
