/*
 * Opens Amazon Alexa from the device options of a speaker with Alexa turned on, and checks two
 * settings against the speaker's own state. The first is the language, chosen from a list in a
 * dialog. The second is the request-sound switch. After English (United States) is replaced by
 * German (Germany), the speaker must report de-DE. The second row is built by the adapter by hand,
 * and its switch is then turned off.
 */
package settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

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

// The Alexa settings of a speaker with Alexa built in, from the device options: its language, chosen from the
// speaker's list, and its request sounds.
@RunWith(RobolectricTestRunner.class)
public class AlexaSettingsTest {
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
    public void theLanguageAndRequestSoundsAreSetOnTheSpeaker() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.alexa(true);
        try {
            Activity page = DeviceSettings.choose(DeviceSettings.deviceOptions(StartApp.toMainShell(false)), "Amazon Alexa");
            String shown = DeviceSettings.await(page, "|English (United States)|", 5000);
            assertTrue(shown, shown.contains("|English (United States)|"));

            RecyclerView rows = page.findViewById(R.id.recycle_view);
            // The first row on screen is the language row, and its tap opens a dialog whose
            // lan_list holds the languages the speaker offers.
            rows.getChildAt(0).performClick();
            StartApp.idle(1500);
            DeviceSettings.tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lan_list), "German (Germany)");
            // await polls until the page shows the new language, so the speaker's language is only
            // read after the page has updated.
            shown = DeviceSettings.await(page, "|German (Germany)|", 5000);
            assertTrue(shown, shown.contains("|German (Germany)|"));
            assertEquals("de-DE", speaker.getAlexaLanguage());

            // Row 1 is created and bound directly through the adapter, and its text is asserted to
            // be Request Sounds before its switch is used.
            RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(1));
            rows.getAdapter().bindViewHolder(row, 1);
            assertTrue(DeviceSettings.text(row.itemView), DeviceSettings.text(row.itemView).contains("|Request Sounds|"));
            CompoundButton sound = row.itemView.findViewById(R.id.switch_onoff);
            // Request sounds start switched on for this speaker.
            assertTrue(sound.isChecked());
            sound.setPressed(true); // a finger on the switch (the row's listener takes only pressed changes)
            sound.performClick();
            StartApp.idle(1500);
            assertFalse(sound.isChecked());
            // Turning the switch off must be stored on the speaker as 0.
            assertEquals(0, speaker.getAlexaRequestSound());
        } finally {
            speaker.stop();
        }
    }
}
