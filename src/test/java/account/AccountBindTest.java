package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions;
import com.galsaza.view.dlg.dlg_options.OptionsPath;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import settings.Screens;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;
import v4.AppContext;

// A speaker that works with the vendor cloud offers "Binding device" in its options; Connect asks for the
// account; a wrong password gets the cloud's message, the right one signs the app in and binds the speaker to the
// account: the cloud lists it, and the speaker holds the account. "Forgot password?" with the account's e-mail gets a
// code mailed, with which a new password is set; that one signs in.
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {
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
    public void signingInFromTheOptionsBindsTheSpeakerToTheAccount() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.cloudCapable(true);
        try {
            DlgDevSettingOptions.DlgOptions options = OptionsPath.open(speaker.getName());
            OptionsPath.tap(options, "Binding device");
            Activity connect = StartApp.top();
            assertTrue(OptionsPath.screen(), OptionsPath.screen().contains("Stand-in Speaker"));
            Activity signIn = connect(connect);
            assertTrue(String.valueOf(signIn), signIn instanceof AccountLoginActivity && signIn != connect);

            signIn(signIn, WebStandIn.USER, "not-the-password");
            assertEquals("Incorrect username or password.", OptionsPath.tip());
            assertFalse(AppContext.isLoggedIn);

            ShadowView.setUseRealViewAnimations(true); // the loading dialog stops spinning (see AccountSignUpTest)
            signIn.findViewById(R.id.txt_forget).performClick();
            StartApp.idle(1000);
            ((EditText) signIn.findViewById(R.id.edit_name)).setText(WebStandIn.USER);
            signIn.findViewById(R.id.btn_next).performClick();
            StartApp.idle(3000);
            ((EditText) signIn.findViewById(R.id.edit_code)).setText(mailedCode(WebStandIn.USER));
            signIn.findViewById(R.id.btn_next).performClick();
            StartApp.idle(1000);
            ((EditText) signIn.findViewById(R.id.edit_password)).setText("renewed-pass");
            ((EditText) signIn.findViewById(R.id.edit_name)).setText("renewed-pass");
            signIn.findViewById(R.id.btn_next).performClick();
            StartApp.idle(3000);

            signIn(signIn, WebStandIn.USER, "renewed-pass");
            OptionsPath.await("Device added successfully");
            assertTrue(AppContext.isLoggedIn);
            String accounts = Screens.get("https://cloudtest.vendor.example/standin/accounts");
            assertTrue(accounts, accounts.contains("\"deviceName\":\"" + speaker.getName() + "\""));
            assertTrue(speaker.cloudAccount(), speaker.cloudAccount().contains(WebStandIn.USER));
        } finally {
            speaker.stop();
        }
    }

    /** Connect on the Binding device page: the account's sign-in page that it opens. */
    public static Activity connect(Activity page) throws Exception {
        page.findViewById(R.id.btn_connect).performClick();
        StartApp.idle(3000);
        StartApp.follow(false);
        return StartApp.top();
    }

    /** The code the vendor cloud mailed last to the address. */
    public static String mailedCode(String to) throws Exception {
        String mail = Screens.get("https://cloudtest.vendor.example/standin/mail?to=" + to);
        return mail.replaceFirst("(?s).*\"code\":\"(\\d{6})\".*", "$1");
    }

    /** The account's name and password on its sign-in page, sent. */
    public static void signIn(Activity page, String name, String password) throws Exception {
        ((EditText) page.findViewById(R.id.edit_name)).setText(name);
        ((EditText) page.findViewById(R.id.edit_password)).setText(password);
        page.findViewById(R.id.btn_next).performClick();
        StartApp.idle(3000);
    }
}
