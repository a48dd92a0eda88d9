/*
 * One test walks through Speaker Info, its DNS page and its restore row in turn on the same
 * speaker, renamed "Kitchen" first so that the reset can be seen. The Speaker Info list is read
 * from DeviceAboutAdapter's items. It is reused after the DNS page finishes, so the restore click
 * goes to the position found in the first pass.
 */
package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceListItem;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The options' Speaker Info row shows what the speaker reports (network, address, firmware); its DNS row
// opens the DNS page, where a server switched off is sent to the speaker; its Restore Factory Settings row, once
// confirmed, resets the speaker.
@RunWith(RobolectricTestRunner.class)
public class SpeakerInfoTest {

    @Test
    public void theSpeakersPropertiesShowAndItsDnsServersAreSet() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            speaker.setName("Kitchen");
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Speaker Info");
            AboutDeviceActivity about = (AboutDeviceActivity) StartApp.top();
            StartApp.idle(1500);
            ListView list = about.findViewById(R.id.vlist);
            StringBuilder shown = new StringBuilder();
            // Positions of the DNS and restore rows, found by item type; each stays at -1 when no
            // row has that type.
            int dns = -1, restore = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                DeviceListItem item = (DeviceListItem) ((com.galsaza.adapter.DeviceAboutAdapter) list.getAdapter()).getItems().get(i);
                // Each row is written as "title: value" on its own line, so the checks below can
                // match neighbouring rows, for example "Wi Fi Status: Home Network" followed by
                // "Speaker Name: Kitchen".
                shown.append(item.title).append(": ").append(item.value).append('\n');
                if (item.type == 24) dns = i;
                if (item.type == 11) restore = i;
            }
            assertTrue(shown.toString(), shown.toString().contains("Wi Fi Status: Home Network\nSpeaker Name: " + speaker.getName()));
            assertTrue(shown.toString(), shown.toString().contains("IP: " + speaker.address() + "\nFirmware Version: 1.0.0\n"));

            list.performItemClick(null, dns, dns);
            StartApp.idle(500);
            StartApp.follow(false);
            StartApp.idle(1500);
            View page = StartApp.top().getWindow().getDecorView();
            page.findViewById(R.id.rb2).performClick();
            ListView on = page.findViewById(R.id.content1_lv);
            assertEquals(2, on.getAdapter().getCount());
            on.getAdapter().getView(0, null, on).findViewById(R.id.vconfigdns_delete_btn).performClick();
            StartApp.idle(1000);
            assertTrue(speaker.getDnsConfig(), speaker.getDnsConfig().replace(" ", "").contains("{\"server\":\"8.8.8.8\",\"enable\":\"0\"}"));
            ListView off = page.findViewById(R.id.content2_lv);
            assertEquals(1, on.getAdapter().getCount());
            assertEquals("8.8.8.8", OptionsPath.texts(off.getAdapter().getView(0, null, off)).trim());

            StartApp.top().finish();
            StartApp.follow(false);
            list.performItemClick(null, restore, restore);
            // voption on the latest dialog confirms the reset; the name check passes only once the
            // speaker no longer holds "Kitchen".
            ShadowDialog.getLatestDialog().findViewById(R.id.voption).performClick();
            StartApp.idle(1500);
            assertEquals("Stand-in Speaker", speaker.getName());
        } finally {
            speaker.stop();
        }
    }
}
