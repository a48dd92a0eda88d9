/*
 * Drives the firmware upgrade from the Devices tab against a speaker from StartApp and a web
 * server launched once for the class. The test waits for the update badge and confirms the dialog
 * the badge opens. It then polls the upgrade page's visible text with await until the download
 * progress and the final message appear. upgradeFromTheOffer, await and texts have package access
 * so other tests in this package reuse them. upgradeFromTheOffer posts a release to the update
 * cloud and reaches the upgrade page through the upgrade dialog rather than the badge.
 */
package firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.dlg.UpgradeDialog;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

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

// A speaker that reports a newer firmware shows the update badge on its row in the Devices tab; its Upgrade has
// the speaker download and flash it, the upgrade page shows the progress, then that the speaker is up to date.
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    /**
     * The web server handle, launched before the first test of the class and closed after the
     * last.
     */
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
    public void upgradeDownloadsAndFlashesTheNewFirmwareWithItsProgressShown() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            speaker.offerFirmware("1.1.0");
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
            View badge = null;
            // Up to 20 polls of 500 ms, 10 s of the app's clock, until the badge is found and
            // visible in the device list.
            for (int i = 0; i < 20 && (badge == null || badge.getVisibility() != View.VISIBLE); i++) {
                StartApp.idle(500);
                badge = shell.findViewById(R.id.vdevice_list).findViewById(R.id.vdev_update_new);
            }
            assertEquals(View.VISIBLE, badge.getVisibility());
            badge.performClick();
            StartApp.idle(500);
            Dialog d = ShadowDialog.getLatestDialog();
            // The badge's tap must show an EnterNameDialog; its vconfirm is what opens the upgrade
            // page.
            assertTrue(String.valueOf(d), d instanceof EnterNameDialog && d.isShowing());
            d.findViewById(R.id.vconfirm).performClick();
            StartApp.follow(false);
            Activity upgrade = StartApp.top();
            assertEquals("com.zentalia.ota.view.DeviceUpgradeActivity", upgrade.getClass().getName());
            String shown = await(upgrade, "Downloading");
            // The pattern needs a line that is a percentage from 1% to 99% between bars, e.g.
            // |37%|, so the download has begun and not yet ended.
            assertTrue(shown, shown.matches("(?s).*\\|[1-9][0-9]?%\\|.*"));
            shown = await(upgrade, "Your Stand-in Speaker is now up to date");
            assertTrue(shown, shown.contains("|100%|"));
            assertEquals("1.1.0", speaker.getFirmware());
            StartApp.idle(1000);
            // A second after the up-to-date message, the upgrade page must be finishing on its
            // own.
            assertTrue(upgrade.isFinishing());
        } finally {
            speaker.stop();
        }
    }

    /** From the start, the cloud's and the speaker's offer of 1.1.0 in the upgrade dialog, its Upgrade: the page on top. */
    static Activity upgradeFromTheOffer(SpeakerStandIn speaker) throws Exception {
        // The release is posted before the main shell starts, so the cloud already lists 1.1.0 for
        // the speaker's mcuName.
        release("{\"mcuName\":\"STANDIN\",\"version\":\"1.1.0\",\"releaseNotes\":\"Faster start\"}");
        speaker.offerFirmware("1.1.0");
        StartApp.toMainShell(false);
        Dialog d = null;
        // Up to 40 polls of 500 ms, 20 s of the app's clock, reading the latest dialog until it is
        // a showing UpgradeDialog.
        for (int i = 0; i < 40 && !(d instanceof UpgradeDialog && d.isShowing()); i++) {
            StartApp.idle(500);
            d = ShadowDialog.getLatestDialog();
        }
        assertTrue(String.valueOf(d), d instanceof UpgradeDialog && d.isShowing());
        d.findViewById(R.id.btn_update).performClick();
        StartApp.follow(false);
        Activity upgrade = StartApp.top();
        assertEquals("com.zentalia.ota.view.DeviceUpgradeActivity", upgrade.getClass().getName());
        return upgrade;
    }

    private static void release(String json) throws Exception {
        // Posts the release JSON to the update cloud. The 200 check makes a rejected post fail the
        // test at once, before any screen is read.
        HttpURLConnection c = (HttpURLConnection) new URL("https://ota.cloud.example/release").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The texts the activity shows, each between bars, once they hold want (at most 20 s). */
    static String await(Activity a, String want) throws Exception {
        String shown = "";
        // 80 polls of 250 ms give the 20 s. Each poll rebuilds the text with a leading bar and
        // every newline turned into a bar, so a line x reads |x| and can be matched whole, e.g.
        // |Done|.
        for (int i = 0; i < 80 && !shown.contains(want); i++) {
            StartApp.idle(250);
            shown = "|" + texts(a.getWindow().getDecorView()).replace("\n", "|");
        }
        return shown;
    }

    static String texts(View v) {
        // A hidden view is skipped with everything under it, so only shown text can be awaited.
        // Unlike Ui.texts, an empty TextView still adds a line.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
