package settings2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountBindTest;
import settings.Screens;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// In a product with cloud Alexa, the Alexa settings of a speaker bound to the vendor account mute its
// microphones, offer the account's Alexa skill (Link Skill) and list the account's devices (Device List), where one
// chosen is unbound (after the phone has turned).
@RunWith(RobolectricTestRunner.class)
public class AlexaCloudTest {
    static AutoCloseable web;

    @BeforeClass
    public static void startWeb() throws Exception {
        AppConfig.alexaCloudEnabled = true; // a product with cloud Alexa and its skill
        AppConfig.mqttSkillEnabled = true;
        web = WebStandIn.launch();
    }

    @AfterClass
    public static void stopWeb() throws Exception {
        web.close();
    }

    @Test
    public void theMicsMuteTheSkillIsOfferedAndTheBoundSpeakerIsListedAndUnbound() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.alexa(true);
        speaker.alexaSignedIn("Atza|standin");
        speaker.cloudCapable(true);
        speaker.project("STANDIN-SoftMute"); // a speaker whose microphones mute from the app
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            // first the speaker is bound to the vendor account (the options' Binding device row)
            Activity connect = DeviceSettings.choose(DeviceSettings.deviceOptions(shell), "Binding device");
            Activity signIn = AccountBindTest.connect(connect);
            AccountBindTest.signIn(signIn, WebStandIn.USER, WebStandIn.PASSWORD);
            DeviceSettings.await(signIn, "Device added successfully", 10000);
            signIn.findViewById(R.id.btn_next).performClick(); // Done
            StartApp.idle(1000);
            StartApp.follow(false);
            connect.finish();
            StartApp.idle(500);
            StartApp.follow(false);

            Activity settings = DeviceSettings.choose(DeviceSettings.deviceOptions(shell), "Amazon Alexa");
            DeviceSettings.await(settings, "|Choose Alexa Language|", 5000);
            CompoundButton mute = row(settings, "|Mute Microphones|").findViewById(R.id.switch_onoff);
            assertFalse(mute.isChecked());
            mute.setPressed(true); // a finger on the switch (the row's listener takes only pressed changes)
            mute.performClick();
            for (int i = 0; i < 20 && !speaker.micsMuted(); i++) StartApp.idle(250);
            assertTrue(speaker.micsMuted());
            assertTrue(row(settings, "|Mute Microphones|").<CompoundButton>findViewById(R.id.switch_onoff).isChecked());

            row(settings, "|Link Skill|").performClick(); // the vendor account's Alexa skill for the speaker
            StartApp.idle(1000);
            StartApp.follow(false);
            Activity skill = AccountBindTest.connect(StartApp.top());
            String offered = DeviceSettings.await(skill, "|Link alexa skill|", 8000);
            assertTrue(offered, offered.contains("|Link alexa skill|"));
            skill.finish();
            StartApp.idle(500);
            StartApp.follow(false);

            row(settings, "|Device List|").performClick();
            StartApp.idle(1000);
            StartApp.follow(false);
            Activity devices = StartApp.top();
            String shown = DeviceSettings.await(devices, "|" + speaker.getName() + "|", 8000);
            assertTrue(shown, shown.contains("|" + speaker.getName() + "|"));
            devices.recreate(); // the phone turns: the list is built again, for the same speaker
            StartApp.idle(500);
            devices = StartApp.top();
            shown = DeviceSettings.await(devices, "|" + speaker.getName() + "|", 8000);
            assertTrue(shown, shown.contains("|" + speaker.getName() + "|"));

            ((RecyclerView) devices.findViewById(R.id.cloud_recycle_view)).getChildAt(0)
                .findViewById(R.id.cloud_device_item).performClick();
            StartApp.idle(500);
            devices.findViewById(R.id.device_unbind_btn).performClick();
            for (int i = 0; i < 20 && DeviceSettings.text(devices.getWindow().getDecorView()).contains(speaker.getName()); i++) {
                StartApp.idle(250);
            }
            assertFalse(DeviceSettings.text(devices.getWindow().getDecorView()).contains(speaker.getName()));
            String accounts = Screens.get("https://cloudtest.vendor.example/standin/accounts");
            assertTrue(accounts, accounts.contains("\"devices\":[]"));
        } finally {
            speaker.stop();
        }
    }

    /** The Alexa settings' row that shows text (each row fills the page, so they are bound one by one). */
    private static View row(Activity settings, String text) throws Exception {
        RecyclerView rows = settings.findViewById(R.id.recycle_view);
        String shown = "";
        for (int i = 0; i < 20; i++, StartApp.idle(250)) {
            for (int at = 0; at < rows.getAdapter().getItemCount(); at++) {
                RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(at));
                rows.getAdapter().bindViewHolder(row, at);
                if (DeviceSettings.text(row.itemView).contains(text)) return row.itemView;
                shown += DeviceSettings.text(row.itemView);
            }
        }
        throw new AssertionError("no row " + text + ": " + shown);
    }
}
