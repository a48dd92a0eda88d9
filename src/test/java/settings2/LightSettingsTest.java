package settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;

import config.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The light settings of a speaker with a light, from the device options' Light mode row: its switch turns
// the speaker's light on over the speaker's MCU port.
@RunWith(RobolectricTestRunner.class)
public class LightSettingsTest {
    @BeforeClass
    public static void product() {
        AppConfig.showIotLightSetting = true; // a product that has the light settings page
    }

    @Test
    public void theSwitchTurnsTheSpeakersLightOn() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            speaker.light();
            Activity page = DeviceSettings.choose(DeviceSettings.deviceOptions(StartApp.toMainShell(false)), "Light mode");
            String shown = DeviceSettings.await(page, "|Turn the light on or off|", 3000);
            assertTrue(shown, shown.contains("|Light|"));

            CompoundButton light = ((RecyclerView) page.findViewById(R.id.recycle_view)).getChildAt(0)
                .findViewById(R.id.switch_onoff);
            light.setPressed(true); // a finger on the switch (the row's listener takes only pressed changes)
            light.performClick();
            for (int i = 0; i < 20 && speaker.mcuPart("LIGHT") == null; i++) StartApp.idle(250);
            assertTrue(light.isChecked());
            assertEquals("ON", speaker.mcuPart("LIGHT"));
        } finally {
            speaker.stop();
        }
    }
}
