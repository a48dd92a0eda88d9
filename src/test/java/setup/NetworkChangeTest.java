package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.view.pagesdevconfig.DeviceConnectAPActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Change the speaker's network: the row of a speaker on its backup firmware (port 80 closed, so no upgrade in
// the app) leads through the firmware error to the network page, which lists the networks the speaker sees; a too
// short password is refused, the chosen network is sent and a refresh shows the speaker on it.
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest extends SetupRun {

    @Test
    public void aSpeakerOnItsBackupFirmwareIsMovedToTheChosenNetwork() throws Exception {
        SpeakerStandIn speaker = new SpeakerStandIn(80, 0);
        speaker.backupFirmware("Home Network", "home-secret", "Neighbour", "their-secret");
        speaker.start();
        System.setProperty("upnp.ssdp.address", "127.0.0.1");
        System.setProperty("upnp.ssdp.port", String.valueOf(speaker.ssdpPort()));
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
            View row = null;
            // Polls up to 40 × 500 ms, about 20 s; if no row names the speaker by then, row stays
            // null and the click below throws.
            for (int i = 0; i < 40 && row == null; i++) {
                StartApp.idle(500);
                ViewGroup list = shell.findViewById(R.id.vdevice_list);
                for (int r = 0; r < list.getChildCount(); r++) {
                    // There is no break, so if several rows match, the last one is kept.
                    if (texts(list.getChildAt(r)).contains(speaker.getName())) row = list.getChildAt(r);
                }
            }
            row.findViewById(R.id.vsong_album).performClick();
            StartApp.idle(1000);
            Dialog error = ShadowDialog.getLatestDialog();
            // The dialog's whole visible text is the assertion message, so a failure shows what
            // appeared instead.
            assertTrue(texts(error.getWindow().getDecorView()), texts(error.getWindow().getDecorView()).contains("error"));
            error.findViewById(R.id.vconfirm).performClick();
            String shown = waitFor("Home Network", 20);
            assertTrue(String.valueOf(StartApp.top()), StartApp.top() instanceof DeviceConnectAPActivity);
            ListView aps = find(StartApp.top(), ListView.class);
            List<String> networks = new ArrayList<>();
            for (int i = 0; i < aps.getCount(); i++) {
                networks.add(ByteStringUtils.decodeHexString(((ApScanItem) aps.getItemAtPosition(i)).SSID));
            }
            assertEquals(List.of("Home Network", "Neighbour"), networks);
            // Position 1 is "Neighbour" in the list checked above.
            aps.performItemClick(null, 1, 0);
            password("abc");
            assertEquals("Password length needs to be at least 5 characters", ShadowToast.getTextOfLatestToast());
            // The same row is tapped again for a fresh password dialog after the refused attempt.
            aps.performItemClick(null, 1, 0);
            password("their-secret");
            // The 3 s idle gives the send time to reach the speaker before its joined network is
            // read.
            StartApp.idle(3000);
            assertEquals("Neighbour", speaker.joinedNetwork());
            click(StartApp.top(), "Refresh");
            shown = waitFor("Neighbour successfully", 20);
            assertTrue(shown, shown.contains("Neighbour successfully"));
        } finally {
            speaker.stop();
        }
    }

    /** The password dialog the network's tap opened: the password typed, then Confirm. */
    private static void password(String text) throws Exception {
        // The newest dialog is taken, so this must run right after the tap that opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_passwd)).setText(text);
        dialog.findViewById(R.id.vconfirm).performClick();
        StartApp.idle(1500);
    }
}
