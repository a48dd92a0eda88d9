/*
 * Opens Bluetooth Setting from the device options twice. On the first visit the scan list must
 * show the headphones but not the phone, and a tap on them pairs and connects them. The second
 * visit is needed because the options close when the page opens; there the history lists the
 * headphones as connected, and a tap disconnects them. Both steps are checked against getBtPaired,
 * a map from Bluetooth address to connected state.
 */
package settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The speaker's Bluetooth transmitter, from the device options: it starts the speaker's Bluetooth service,
// scans, pairs and connects a speaker in reach; the history then lists it, and a tap disconnects it.
@RunWith(RobolectricTestRunner.class)
public class BluetoothTransmitterTest {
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
    public void aScannedSpeakerIsConnectedThenListedInTheHistoryAndDisconnected() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            ListView options = DeviceSettings.deviceOptions(shell);

            Activity page = DeviceSettings.choose(options, "Bluetooth Setting");
            String shown = DeviceSettings.await(page, "Stand-in Headphones", 8000);
            assertTrue(shown, shown.contains("|Stand-in Headphones|") && !shown.contains("Stand-in Phone"));
            DeviceSettings.tapRow(page.findViewById(R.id.bt_list), "Stand-in Headphones");
            StartApp.idle(1000);
            StartApp.follow(false);
            // After the tap the speaker must hold exactly one pairing, the headphones' address
            // mapped to true.
            assertEquals(Collections.singletonMap("00:11:22:33:44:55", true), speaker.getBtPaired());

            // the options closed as the Bluetooth page opened
            page = DeviceSettings.choose(DeviceSettings.deviceOptions(shell), "Bluetooth Setting");
            shown = DeviceSettings.await(page, "Stand-in Headphones", 3000);
            // The name and the status form a single text joined by a newline, so the row must read
            // as the headphones followed by Connected.
            assertTrue(shown, shown.contains("|Stand-in Headphones\nConnected|"));
            DeviceSettings.tapRow(page.findViewById(R.id.bt_list), "Stand-in Headphones");
            shown = DeviceSettings.await(page, "Not connected", 3000);
            assertTrue(shown, shown.contains("|Stand-in Headphones\nNot connected|"));
            // Disconnecting keeps the pairing: the same single address remains, now mapped to
            // false.
            assertEquals(Collections.singletonMap("00:11:22:33:44:55", false), speaker.getBtPaired());
        } finally {
            speaker.stop();
        }
    }
}
