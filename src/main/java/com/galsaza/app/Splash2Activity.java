/*
 * Runs the startup screen. onCreate makes the system bars translucent, inflates the splash layout
 * and sets up the views, then optionally refreshes the IoT access token and initialises the device
 * cache. initView starts a two-second fade of the splash icon row. When the fade ends,
 * Chinese-language users whose privacy status is still true get a modal policy dialog, and
 * everyone else goes straight on. enterMusicPage opens the music pager, then a background thread
 * opens the device-adding screen and finishes this activity.
 */
package com.galsaza.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.menucontroller.drawermenu.library.MenuDrawer;
import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.lan.LocaleLanConfigUtil;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.dlg.PrivacyPolicyDialog;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import cache.DeviceCacheUtil;
import config.AppConfig;
import config.ThemeColors;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import logging.Logger2;
import app.resources3.DrawableStateFactory;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

public class Splash2Activity extends Activity {
    // 欢迎图片
    ImageView splashImage;
    private Handler handler = new Handler();
    private View homeSplash;
    private TextView versionText;
    private Button searchButton;
    private ImageView logoView = null;
    private Button signInButton;
    private Button skipButton;
    private RelativeLayout signUpLayout;
    private TextView signUpText;
    private Context context;

    /**
     * The result for this request code is checked against Settings.canDrawOverlays in
     * onActivityResult, and the app exits if drawing overlays is still not allowed.
     */
    private final int overlayRequestCode = 1234;

    /**
     * Defaults to true when nothing is stored, so the privacy dialog stays due until its confirm
     * button saves false.
     */
    private boolean getPrivacyStatus() {
        final SharedPreferences preferences = getSharedPreferences(privacyPrefsName, Context.MODE_PRIVATE);
        return preferences.getBoolean("privacy_status", true);
    }

    private boolean isSearchEnabled() {
        return false;
    }

    /**
     * Returns false, so initView skips the sign-up setup and leaves signInButton and signUpText
     * null; bindClicks checks both for null before attaching handlers.
     */
    private boolean isSignUpVisible() {
        return false;
    }

    PrivacyPolicyDialog privacyDialog;
    final String privacyTag = "acme_privacy_status";
    private final String privacyPrefsName = "PRIVACY_STATUS";

    private void bindClicks() {
        if (AppConfig.iotAccountEnabled) {
            if (signInButton != null) {
                signInButton.setOnClickListener(this::openSignIn);
            }
            if (signUpText != null) {
                signUpText.setOnClickListener(this::openSignUp);
            }
        }
        if (skipButton != null) {
            skipButton.setOnClickListener(this::onSkipClicked);
        }
    }

    private void enterMusicPage() {
        startActivity(new Intent(context, MusicContentPagersActivity.class));
        // Passing 0 for both animations switches to the music page without a transition.
        this.overridePendingTransition(0, 0);

        // The network checks in openDeviceSetup run off the UI thread, and it starts the setup
        // screen on top of the music page.
        new Thread(this::openDeviceSetup).start();
    }

    private void openSignIn(View v) {
        Intent i = new Intent(context, AccountLoginActivity.class);
        i.putExtra("FRAGMENT_TAG", "SIGN IN");
        startActivity(i);
    }

    private void openSignUp(View v) {
        Intent i = new Intent(context, AccountLoginActivity.class);
        i.putExtra("FRAGMENT_TAG", "SIGN UP");
        startActivity(i);
    }

    private void onSkipClicked(View v) {
    }

    /**
     * Unlike the guide's start button, this path opens the device-adding screen without checking
     * whether any devices are already known.
     */
    private void openDeviceSetup() {
        Intent intent = new Intent(context, LinkDeviceAddActivity.class);

        boolean isWifi = NetworkUtils.isWifiConnected();
        boolean isWifi2 = NetworkUtils3.isWifiOrEthernetConnected();
        Logger2.debug(
                "UI",
                "Splash2Activity:initView:networkType=" + WiFiUtils.getNetworkType() + ", wifiConnected=" + isWifi + ",wifi2Connected=" + isWifi2);
        boolean isWifiConnected = isWifi;
        boolean linkLoadBoo = isWifiConnected;
        // With wifi2Enabled either Wi-Fi check counts; for example, isWifi false and
        // isWifiOrEthernetConnected true makes the extra "home oncreated".
        if (AppConfig.wifi2Enabled) {
            isWifiConnected = isWifi || isWifi2;
            linkLoadBoo = isWifiConnected;
        }

        if (!isWifiConnected) {

            // When no Wi-Fi counts and direct links are enabled, connected mobile data (both
            // identical checks true) also sets linkLoadBoo.
            if (AppConfig.directLinkEnabled) {
                boolean isWifi_mobile = NetworkUtils3.isMobileDataConnected();
                boolean isMobile = NetworkUtils3.isMobileDataConnected();
                NetworkUtils3.isAnyNetworkConnected();
                String url = isWifi_mobile && isMobile ? "连接" : "未连接";
                Logger2.warn(
                        "DIRECT-LINK", "移动网络状态:" + url);
                if (isWifi_mobile && isMobile) {
                    linkLoadBoo = true;
                }
            }
        }

        if (linkLoadBoo) {
            intent.putExtra("LinkLoader", "home oncreated");
        } else {
            intent.putExtra("LinkLoader", "no wifi");
        }

        startActivity(intent);

        // The splash is finished after the setup screen starts, so backing out of setup lands on
        // the music page started before it.
        finish();

    }


    /**
     * Method description: 初始化Splash 中的相关信息。
     */
    private void initView() {

        homeSplash = findViewById(R.id.home_splash);
        splashImage = (ImageView) findViewById(R.id.vsplash);
        versionText = (TextView) findViewById(R.id.vapp_version);
        searchButton = (Button) findViewById(R.id.vsplash_search);
        logoView = (ImageView) findViewById(R.id.vsplash_logo);

        // 将 homeSplash 设置成隐藏
        homeSplash.setVisibility(View.GONE);

        // Action bar height and menu margins are measured from this activity and stored on the
        // shared application object.
        WAApplication.instance.actionBarHeight = MenuDrawer.Dimensions.getActionBarHeight(this);
        WAApplication.instance.menuMarginTop = MenuDrawer.Dimensions.getTopMargin(this);
        WAApplication.instance.menuMarginBottom = MenuDrawer.Dimensions.getBottomMargin(this);

        // On supported tablets the home splash layout replaces the splash image and logo;
        // otherwise the launch image is loaded.
        if (TabletUtils.isSupported()) {
            homeSplash.setVisibility(View.VISIBLE);
            splashImage.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);

        } else {
            Drawable dr = ResourceUtils.loadDrawable("launchflow_launchimage");
            if (splashImage != null) {
                splashImage.setImageDrawable(dr);
            }

            // When the stored bottom margin exceeds 1920, the image uses CENTER_CROP, filling the
            // view and cutting off the overflow.
            if (WAApplication.instance.menuMarginBottom > 1920) {
                if (splashImage != null) {
                    splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }

        if (isSignUpVisible()) {
            signUpLayout = (RelativeLayout) findViewById(R.id.layout_sign_up);
            signInButton = (Button) findViewById(R.id.btn_sign_in);
            signUpText = (TextView) findViewById(R.id.txt_sign_up);

            final String txt = (String) signUpText.getText();

            // 7 is the length of "Sign up", so the span covers exactly that phrase. The text must
            // contain it, since a start of -1 makes setSpan throw.
            final int s = txt.indexOf("Sign up");
            final int e = s + 7;

            final SpannableString ss = new SpannableString(txt);
            final ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(true);
                }

            };
            ss.setSpan(span, s, e, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The transparent highlight hides the tap highlight. The span's look comes from
            // updateDrawState: accent colour and underline.
            signUpText.setHighlightColor(Color.TRANSPARENT);
            signUpText.setText(ss);
        }

        String systemInfo = WAApplication.instance.getSystemInfo();
        String subStr = systemInfo.substring(0, systemInfo.lastIndexOf("."));
        versionText.setText(subStr);

        // 加载logo相关信息
        loadLogo();

        logoView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        logoView.setLayoutParams(params);

        // hide search button
        searchButton.setVisibility(View.GONE);

        final LinearLayout lineSplashIcon = (LinearLayout) findViewById(R.id.line_splash_icon);
        lineSplashIcon.setVisibility(View.VISIBLE);

        // Fades the icon row on a black background from opaque to invisible over 2000 ms. The next
        // screen is chosen only when the fade ends.
        AlphaAnimation splashAnimation = new AlphaAnimation(1.0f, 0.0f);
        splashAnimation.setDuration(2000);
        lineSplashIcon.setBackgroundColor(Color.BLACK);
        lineSplashIcon.startAnimation(splashAnimation);
        splashAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lineSplashIcon.setBackgroundColor(Color.TRANSPARENT);
                // The privacy dialog appears only for Chinese-language users whose stored status
                // is still true; all others go directly to the music page.
                if (UserPhoneInfo.isLanguageZH()) {
                    if (getPrivacyStatus()) {
                        showPrivacyDialog();
                    } else {
                        enterMusicPage();
                    }
                } else {
                    enterMusicPage();

                }
            }
        });

        // logo 居中显示
        if (AppConfig.centerLogo) {
            if (logoView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
                if (lp != null) {
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    logoView.setLayoutParams(lp);
                }
            }
        }
    }

    private void showPrivacyDialog() {
        // A dialog that is still showing is dismissed before a new one replaces it, so at most one
        // is on screen.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
        privacyDialog = new PrivacyPolicyDialog(Splash2Activity.this, R.style.CustomDialog);
        // Neither outside touches nor back can close the dialog. The user must confirm, which
        // saves false and continues, or cancel, which exits the app.
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.setCancelable(false);
        privacyDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                savePrivacyStatus(false);
                enterMusicPage();
            }
        });
        privacyDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                WAApplication.instance.exitApp();
            }
        });
        privacyDialog.show();
    }

    private void savePrivacyStatus(boolean status) {
        final SharedPreferences preferences = getSharedPreferences(privacyPrefsName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("privacy_status", status);
        // commit writes synchronously, so the new status is stored before the music page starts.
        editor.commit();
    }

    private void initDeviceCache() {
        DeviceCacheUtil.init(null);
    }

    private void refreshIotToken() {
        String token = IOTLocalPreference.Companion.getAccessToken();
        String clientId = IOTLocalPreference.Companion.getClientId();
        // Without both a stored access token and a client id there is nothing to refresh, so no
        // request is sent.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(clientId)) {
            return;
        }

        IotAccountService iotService = IotAccountService.Companion.getInstance();
        iotService.refreshToken(token, clientId, new HttpApiBase.ResultCallback() {

            @Override
            public void onError(Exception exception) {
                Logger2.error("IOT_SERVICE", "iotRefreshToken onFailure: " + exception.getMessage());
            }

            @Override
            public void onSuccess(Object object) {
                if (object != null) {
                    ApiResponse response = (ApiResponse)object;
                    LoginCallBack cb = GsonUtil.parseJsonToBean2(response.body, LoginCallBack.class);
                    if (cb != null) {
                        // Only response code "0" replaces the stored access token. Any other code,
                        // a failed parse or a request error leaves the token unchanged; errors are
                        // only logged.
                        if (!StringUtils.isBlank(cb.getCode()) && cb.getCode().equals("0")) {
                            IOTLocalPreference.Companion.setAccessToken(cb.getResult().getAccessToken());
                        }
                    }
                }

            }


        });
    }

    // 语言切换
    @Override
    protected void attachBaseContext(Context newBase) {
        if (newBase == null) {
            super.attachBaseContext(newBase);
            return;

        }
        if (AppConfig.appLanguageEnabled) {
            // The base context is wrapped with the app's chosen language and also stored as the
            // application's appContext.
            Context newContext = LocaleLanConfigUtil.INSTANCE.changeAppLan(newBase);
            WAApplication.instance.appContext = newContext;
            super.attachBaseContext(newContext);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == overlayRequestCode) {
            if (!Settings.canDrawOverlays(Splash2Activity.this)) {
                WAApplication.instance.exitApp();
            }
        } else if (requestCode == 100) {
            // Returning with request code 100 continues to the music page.
            enterMusicPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars let the splash layout draw behind the system
        // bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        View view = View.inflate(this, R.layout.act_splash, null);
        setContentView(view);
        initView();
        bindClicks();

        if (AppConfig.iotAccountEnabled) {
            refreshIotToken();
        }

        if (AppConfig.deviceCacheEnabled) {
            initDeviceCache();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.info("MUZO-UI", "Splash2Activity onDestroy");
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, so nothing
            // posted to it runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 改写物理按键——返回的逻辑
        // Back opens the home screen instead of reaching the default handler, which would finish
        // the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.info("MUZO-UI", "Splash2Activity onResume");
    }

    public void loadLogo() {
        Drawable dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_logo");
        // A missing logo drawable leaves the image set by the layout.
        if (dr != null) {
            logoView.setImageDrawable(dr);
        }
        if (isSearchEnabled()) {
            searchButton.setText(ResourceUtils.getString("content_Search"));
            StateListDrawable drawableDevice = DrawableStateFactory.getInstance(getApplicationContext())
                    .createStateListDrawable(getResources(), ResourceIds.getPackageName(), "global_button_default", "global_button_highlighted");
            if (drawableDevice != null && searchButton != null) {
                searchButton.setBackgroundDrawable(drawableDevice);
            }
        }
        if (versionText != null) {
            versionText.setTextColor(ThemeColors.cardBackgroundColor);
        }
    }

}
