package settings2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import config.AppConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// In a product with Alexa alarms, the device options' Alarm Clock row shows the alarms the speaker's Alexa
// set, as its player status reports them.
@RunWith(RobolectricTestRunner.class)
public class AlexaAlarmsTest {
    static AutoCloseable web;

    @BeforeClass
    public static void startWeb() throws Exception {
        AppConfig.useAlexaAlarms = true; // a product with Alexa alarms
        web = WebStandIn.launch();
    }

    @AfterClass
    public static void stopWeb() throws Exception {
        web.close();
    }

    @Test
    public void theAlarmPageShowsTheAlarmsAlexaSet() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            speaker.alexaAlarm("2026-12-17T07:30:00", "Weekdays");
            Activity a = DeviceSettings.choose(DeviceSettings.deviceOptions(StartApp.toMainShell(false)), "Alarm Clock");
            String page = DeviceSettings.await(a, "Weekdays", 5000);
            assertTrue(page, page.contains("|Weekdays|") && page.contains("07:30")
                && !page.contains("You haven't set up any alarms"));
        } finally {
            speaker.stop();
        }
    }
}
