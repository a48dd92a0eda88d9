/*
 * One test reads the Voice prompt switch straight from the device options list, with no page
 * opened. It clicks the switch twice, idles 1000 ms after each click, and checks that the switch
 * and the speaker agree each time.
 */
package settings2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The voice prompts, from the device options: the Voice prompt row's switch shows the speaker's prompt state
// and turns its prompts off and on again.
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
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
    public void theVoicePromptSwitchTurnsTheSpeakersPromptsOffAndOn() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            ListView options = DeviceSettings.deviceOptions(StartApp.toMainShell(false));
            CompoundButton prompt = row(options, "Voice prompt").findViewById(R.id.cb_sleep_time);
            assertTrue(prompt.isChecked());
            prompt.performClick();
            StartApp.idle(1000);
            // assertFalse over an OR fails if either the switch or the speaker still has prompts
            // on.
            assertFalse(prompt.isChecked() || speaker.isPromptOn());
            prompt.performClick();
            StartApp.idle(1000);
            assertTrue(prompt.isChecked() && speaker.isPromptOn());
        } finally {
            speaker.stop();
        }
    }

    /**
     * Builds each row fresh from the adapter rather than reading the list's children, so rows that
     * are not laid out are found too. The title must match a whole text between bars, so a longer
     * title that merely contains it does not match. An AssertionError is thrown when no row
     * matches.
     */
    static View row(ListView list, String title) {
        for (int pos = 0; pos < list.getCount(); pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            if (DeviceSettings.text(row).contains("|" + title + "|")) return row;
        }
        throw new AssertionError("no row " + title);
    }
}
