package account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import settings.Screens;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// A new account: the sign-in page's "Sign up" creates it; the code the cloud mailed confirms it (a wrong
// code gets the cloud's message and confirms nothing), and the new account is signed in and gets the speaker.
@RunWith(RobolectricTestRunner.class)
public class AccountSignUpTest {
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
    public void aNewAccountIsConfirmedByTheMailedCodeOnlyAndThenGetsTheSpeaker() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.cloudCapable(true);
        try {
            DlgDevSettingOptions.DlgOptions options = OptionsPath.open(speaker.getName());
            // view animations run as Android runs them from here (Robolectric's own runner knows no getAnimation(), so
            // a dialog's endless spinner that the app stops by getAnimation() and clearAnimation() would never stop)
            ShadowView.setUseRealViewAnimations(true);
            OptionsPath.tap(options, "Binding device");
            Activity account = AccountBindTest.connect(StartApp.top());
            account.findViewById(R.id.txt_sign_up).performClick();
            StartApp.idle(1000);
            ((EditText) account.findViewById(R.id.edit_name)).setText("newcomer");
            ((EditText) account.findViewById(R.id.edit_email)).setText("newcomer@standin.example");
            ((EditText) account.findViewById(R.id.edit_password)).setText("newcomer-pass");
            account.findViewById(R.id.btn_next).performClick();
            StartApp.idle(3000);
            String code = AccountBindTest.mailedCode("newcomer@standin.example");

            String wrong = code.equals("000000") ? "111111" : "000000";
            ((EditText) account.findViewById(R.id.edit_code)).setText(wrong);
            account.findViewById(R.id.btn_next).performClick();
            StartApp.idle(3000);
            Dialog error = ShadowDialog.getLatestDialog();
            assertTrue(Screens.texts(error.getWindow().getDecorView()),
                Screens.texts(error.getWindow().getDecorView()).contains("Invalid verification code provided"));
            assertTrue(Screens.get("https://cloudtest.vendor.example/standin/accounts").contains("\"confirmed\":false"));
            error.dismiss();

            ((EditText) account.findViewById(R.id.edit_code)).setText(code);
            account.findViewById(R.id.btn_next).performClick();
            OptionsPath.await("Device added successfully");
            String accounts = Screens.get("https://cloudtest.vendor.example/standin/accounts");
            assertTrue(accounts, accounts.matches("(?s).*\"username\":\"newcomer\",[^]]*\"confirmed\":true,\"devices\":\\[\\{\"deviceUid\".*"));
        } finally {
            speaker.stop();
        }
    }
}
