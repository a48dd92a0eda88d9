/*
 * Hosts a multi-step account login flow as fragments swapped into R.id.activity_content. Steps
 * move the flow by calling showFragment with a tag string, which createFragment maps to a new
 * fragment; appended steps go on the back stack. onKeyDown decides whether the back key goes to
 * the current fragment's onClickPrev or finishes the activity, and wifi broadcasts are forwarded
 * to the current fragment's hooks. Launch extras set the first fragment, the device and two origin
 * flags, and the email, password and token fields hold values shared between steps through the
 * getters and setters.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zentalia.setup.RenameActivity;
import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.view.iotaccountcontrol.autoenable.FragAmazonLogging;
import com.galsaza.view.iotaccountcontrol.autoenable.FragConnectToAlexa;
import com.galsaza.view.iotaccountcontrol.autoenable.FragIOTAccountSetting;
import com.galsaza.view.iotaccountcontrol.autoenable.FragIOTLinkSkill;
import com.galsaza.view.iotaccountcontrol.autoenable.FragIOTLinkSkillsHome;
import com.galsaza.view.iotaccountcontrol.autoenable.FragLinkAlexaSkill;
import com.galsaza.view.iotaccountcontrol.edge.FragIOTResetPasswordEDGE;
import com.galsaza.view.iotaccountcontrol.edge.FragIOTVerificationEDGE;

import java.io.Serializable;

import config.AppConfig;

import app.statusbar.StatusBarUtils;

public class AccountLoginActivity extends FragmentActivity {
    public DeviceItem currentDevice;
    private boolean fromLocalSetting = false;
    private boolean fromEasylink = false;
    long lastBackPressTime = 0;
    /**
     * Prevents a second registration. unregisterWifiReceiver checks it, so onDestroy only
     * unregisters a receiver that was registered.
     */
    private boolean receiverRegistered = false;
    /**
     * These start empty and change only through the setters below.
     */
    private String email = "";
    private String password = "";
    private String token = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_account_login);
        // Registered before any fragment is created and undone in onDestroy.
        registerWifiReceiver();

        Intent in = getIntent();
        // Each origin flag keeps its false default when its extra is absent.
        if (in.hasExtra("IOT_FROM_LOCAL_SETTING")) {
            setFromLocalSetting(in.getBooleanExtra("IOT_FROM_LOCAL_SETTING", false));
        }

        if (in.hasExtra("iot from easylink")) {
            setFromEasylink(in.getBooleanExtra("iot from easylink", false));
        }

        if (in.hasExtra("FRAGMENT_TAG")) {
            String tag = in.getStringExtra("FRAGMENT_TAG");
            // The first fragment is not added to the back stack. A tag that createFragment does
            // not know leaves the container empty.
            showFragment(tag, false);
        }

        if (in.hasExtra("IOT_CURRENT_DEVICE")) {
            Serializable te = in.getSerializableExtra("IOT_CURRENT_DEVICE");
            // The transaction above is committed asynchronously, so the first fragment's views are
            // created after currentDevice is set.
            currentDevice = (DeviceItem) te;
        }
        StatusBarUtils.setupStatusBar(this);
    }

    @Override
    protected void onDestroy() {
        unregisterWifiReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: after BEFORE LOGIN appends SIGN IN, the back stack holds one entry, so back
        // calls the sign-in fragment's onClickPrev and is consumed. With an empty stack, only the
        // four listed types get onClickPrev; any other content finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.activity_content);
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (frag instanceof FragIOTAccountLoginBase) {
                    ((FragIOTAccountLoginBase) frag).onClickPrev();
                    return true;
                }
                // Not consumed here, so default back handling runs for a fragment outside the base
                // class.
                return false;
            }

            if (frag instanceof FragIOTSignIn ||
                    frag instanceof FragIOTSignUp ||
                    frag instanceof FragIOTBeforeLogin ||
                    frag instanceof FragIOTSwitchAccount) {
                ((FragIOTAccountLoginBase) frag).onClickPrev();
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showAddDeviceFragment() {
        // Appended, so back returns to the step that opened it.
        showFragment("to add device for IOT", true);
    }

    public void exitFlow() {
        finish();
    }

    public void showFragment(String tag, boolean isAppend) {
        Fragment f = createFragment(tag);
        showFragmentOnUi(f, isAppend);
    }

    public void showFragmentOnUi(Fragment f, boolean isAppend) {
        // Lets callers on any thread switch steps. On the UI thread the runnable runs at once.
        runOnUiThread(() -> replaceFragment(f, isAppend));
    }

    private void replaceFragment(Fragment f, boolean isAppend) {
        if (f == null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (transaction == null) {
            return;
        }

        if (AppConfig.fragmentAnimationEnabled)
            transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_anim_right_in, R.anim.frag_anim_right_out);
        transaction.replace(R.id.activity_content,
                f);
        // Only appended transactions count toward getBackStackEntryCount in onKeyDown.
        if (isAppend) {
            transaction.addToBackStack(null);
        }
        // Commits even after the activity state is saved, accepting that the change can be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Tags match exactly and case-sensitively. Any other string returns null, which
     * replaceFragment ignores.
     */
    private Fragment createFragment(String tag) {
        switch (tag) {
            case "to add device for IOT": {
                return new FragIOTBindDevice();
            }
            case "added device successfully": {
                return new FragIOTBindSuccess();
            }
            case "added device failed": {
                return new FragIOTBindFailed();
            }
            case "SIGN IN":
                return new FragIOTSignIn();

            case "IOT SETTING":
                return new FragIOTAccountSetting();

            case "AMAZON LOGGING":
                return new FragAmazonLogging();

            case "LINK SKILLS":
                return new FragIOTLinkSkill();

            case "LINK SKILLS HOME":
                return new FragIOTLinkSkillsHome();

            case "LINK ALEXA SKILL":
                return new FragLinkAlexaSkill();

            case "CONNECT TO ALEXA":
                return new FragConnectToAlexa();

            case "BEFORE LOGIN":
                return new FragIOTBeforeLogin();

            case "SIGN UP":
                return new FragIOTSignUp();

            case "FORGET PASSWORD":
                return new FragIOTForgetPassword();

            case "RESET PASSWORD":
                return new FragIOTResetPasswordEDGE();

            case "INPUT PASSWORD":
                return new FragIOTInputPassword();

            case "VERIFICATION":
                return new FragIOTVerificationEDGE();

            case "iot instruction helper":
                return new FragIOTInstructionH5();
            case "SWITCH ACCOUNT":
                return new FragIOTSwitchAccount();
            default:
                return null;
        }
    }

    /**
     * Only a FragIOTAccountLoginBase receives the hook. Other content, or an empty container, is
     * ignored.
     */
    public void onWifiConnected() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.activity_content);
        if (f == null)
            return;

        if (f instanceof FragIOTAccountLoginBase) {
            ((FragIOTAccountLoginBase) f).wifiContented();
        }
    }

    public void onWifiDisconnected() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.activity_content);
        if (f == null)
            return;

        if (f instanceof FragIOTAccountLoginBase) {
            ((FragIOTAccountLoginBase) f).wifiDiscontented();
        }
    }

    private void registerWifiReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            // onReceive compares with equals, so senders must use exactly these action strings.
            intentFilter.addAction("wifi  connected");
            intentFilter.addAction("wifi disconnected");
            // Android 14 and later require an explicit export flag when registering a receiver for
            // custom actions.
            if (AndroidVersion.instance.isAndroid14OrLater()) {
                registerReceiver(wifiStateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(wifiStateReceiver, intentFilter);
            }
            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(wifiStateReceiver);
        }
    }

    BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi  connected")) {
                onWifiConnected();

            } else if (action.equals("wifi disconnected")) {
                onWifiDisconnected();
            }
        }
    };

    /**
     * Calls from exitFlow, onKeyDown and fragments all land here. With bathroomFanFlavor set and
     * the flow opened from easylink, RenameActivity starts as this one finishes.
     */
    @Override
    public void finish() {
        super.finish();

        if (AppConfig.bathroomFanFlavor)
            if (isFromEasylink()) {
                Intent in = new Intent(this, RenameActivity.class);
                startActivity(in);
            }
    }

    public DeviceItem getCurrentDevice() {
        return currentDevice;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public boolean isFromEasylink() {
        return fromEasylink;
    }

    public boolean isFromLocalSetting() {
        return fromLocalSetting;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFromEasylink(boolean fromEasylink) {
        this.fromEasylink = fromEasylink;
    }

    public void setFromLocalSetting(boolean fromLocalSetting) {
        this.fromLocalSetting = fromLocalSetting;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
