package com.galsaza.view.dlg.dlg_options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The settings button of the speaker's row opens its options; each row of the settings pages opens its page,
// the EQ row because the speaker reports an EQ; Bass & Treble shows, but takes no tap until the speaker's MCU
// answers for it.
@RunWith(RobolectricTestRunner.class)
public class DeviceOptionsTest {

    @Test
    public void eachRowOpensItsPage() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            DlgDevSettingOptions.DlgOptions options = OptionsPath.open(speaker.getName());
            Map<String, String> pages = new LinkedHashMap<>();
            pages.put("Rename", "AliasSettingActivity");
            pages.put("Speaker Info", "AboutDeviceActivity");
            pages.put("Wi Fi Status", "FragWiFiStatus");
            pages.put("Wi Fi Strength", "WiFiStrengthActivity");
            pages.put("EQ", "FragMixEQ");
            pages.put("Placement EQ", "FragEQPlaceMent");
            pages.put("Audio output", "AudioOutputFragment");
            pages.put("SPDIF", "FragSPDIF");
            pages.put("Audio Settings", "FragAudioSetting");
            assertTrue(OptionsPath.rows(options).toString(), OptionsPath.rows(options).containsAll(pages.keySet()));
            Map<String, String> opened = new LinkedHashMap<>();
            for (String row : pages.keySet()) {
                OptionsPath.tap(options, row);
                opened.put(row, page(StartApp.top()));
                StartApp.top().finish();
                StartApp.follow(false);
            }
            assertEquals(pages, opened);

            Activity shell = StartApp.top();
            OptionsPath.tap(options, "Bass Treble");
            assertSame(shell, StartApp.top());
        } finally {
            speaker.stop();
        }
    }

    /** The page on top: the activity, or the fragments ContainerActivity shows. */
    static String page(Activity top) {
        if (!top.getClass().getSimpleName().equals("ContainerActivity")) return top.getClass().getSimpleName();
        List<String> shown = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) shown.add(f.getClass().getSimpleName());
        return String.join(",", shown);
    }
}
