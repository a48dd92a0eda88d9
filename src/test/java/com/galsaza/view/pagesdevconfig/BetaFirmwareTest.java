/*
 * Sets up the cloud's beta state by POSTing to its OTA calls through post, and reads it back the
 * same way after Speaker Info has acted on it. startWeb launches WebStandIn once for the class and
 * stopWeb closes it, so it runs before the first post and is closed after the last test. The plan
 * call registers firmware 1.0.0 for the MCU name and group, and joinBeta puts this speaker's uuid
 * in that group. Both calls come before Speaker Info opens.
 */
package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.galsaza.AudioPro.R;
import com.galsaza.adapter.DeviceAboutAdapter;
import com.galsaza.model.DeviceListItem;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import java.io.InputStream;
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

// A speaker in a beta programme of the vendor cloud shows its firmware as beta in Speaker Info; a tap on the
// firmware offers the stable firmware, and Yes takes the speaker out of the programme and opens the update check.
@RunWith(RobolectricTestRunner.class)
public class BetaFirmwareTest {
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
    public void aBetaFirmwareIsShownAndLeftForTheStableOne() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            // the cloud knows a speaker by its UPnP uuid in capitals, without its prefix and dashes, to 24 characters
            String uuid = speaker.uuid.toUpperCase().replace("UUID:", "").replace("-", "").substring(0, 24);
            post("plan", "{\"projectGroupId\":\"g7\",\"mcuName\":\"STANDIN\",\"versionNumber\":\"1.0.0\"}");
            post("joinBeta", "{\"uuid\":\"" + uuid + "\",\"projectGroupId\":\"g7\"}");
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Speaker Info");
            ListView list = StartApp.top().findViewById(R.id.vlist);
            int firmware = -1;
            // Polls up to 60 times, 500 ms apart (30 s in all), and stops once a row reports the
            // firmware as "1.0.0(beta)"; firmware keeps that row's adapter position, which the
            // click below needs.
            for (int i = 0; i < 60 && firmware < 0; i++) {
                StartApp.idle(500);
                for (int p = 0; p < list.getAdapter().getCount(); p++) {
                    DeviceListItem item = (DeviceListItem) ((DeviceAboutAdapter) list.getAdapter()).getItems().get(p);
                    if (item.type == 3 && "1.0.0(beta)".equals(item.value)) firmware = p;
                }
            }
            assertTrue("no beta firmware row", firmware >= 0);

            list.performItemClick(null, firmware, firmware);
            StartApp.idle(500);
            Dialog offer = ShadowDialog.getLatestDialog();
            offer.findViewById(R.id.vconfirm).performClick();
            StartApp.idle(4000);
            StartApp.follow(false);
            // The update check is recognised by the exact FRAGMENT_TAG string in the top
            // activity's intent.
            assertEquals("Check fo Update", StartApp.top().getIntent().getStringExtra("FRAGMENT_TAG"));
            String listed = post("betaList", "{\"uuid\":\"" + uuid + "\",\"mcuName\":\"STANDIN\"}");
            // Spaces are removed first, so the match does not depend on how the reply's JSON is
            // spaced.
            assertTrue(listed, listed.replace(" ", "").contains("\"include\":0"));
        } finally {
            speaker.stop();
        }
    }

    /**
     * Sends json as a UTF-8 body and returns the reply as a string; on an error status,
     * getInputStream throws an IOException, which fails the test.
     */
    private static String post(String call, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.cloud.example/prod/ota/" + call).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
