/*
 * Shows the step before login, offering to log in or to skip. Login opens SIGN IN when
 * IOTLocalPreference holds no email and SWITCH ACCOUNT otherwise, both appended to the back stack.
 * Skip opens a hint dialog whose confirm button finishes the activity through onClickPrev. The
 * root view is built once and cached, so when the fragment returns from the back stack,
 * onCreateView hands back the same views without rebinding them.
 */
package com.galsaza.view.iotaccountcontrol;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.view.dlg.ChangeNameDialog;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

public class FragIOTBeforeLogin extends FragIOTAccountLoginBase {
    private final String tag = " FragIOTBeforeLogin ";
    private View rootView = null;
    private ChangeNameDialog hintDialog;
    TextView infoTextView;
    ImageView infoIconView;
    private TextView hintTitleView;
    private Button skipButton;
    private Button loginButton;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters here. initView fills the fields and the hint dialog that bindSlots and
        // initUtils read, and the base wiring needs the inflated rootView.
        if (rootView == null) {
            int layoutId = R.layout.frag_iot_before_login_default;

            // With a null parent, the layout root's layout_ attributes are not applied.
            rootView = inflater.inflate(layoutId, null);

            initView();
            bindSlots();
            initUtils();
            this.bindSlots4StepPrevNext(rootView);
        }
        return rootView;
    }

    private void showHintDialog() {
        // hintDialog exists only after initView. This runs from the skip button, which is wired
        // afterwards.
        hintDialog.show();
    }

    private void onSkipClicked(View view) {
        showHintDialog();
    }

    private void onLoginClicked(View view) {
        String email = IOTLocalPreference.Companion.getEmail();
        if (StringUtils.isBlank(email)) {
            ((AccountLoginActivity) getActivity()).showFragment("SIGN IN", true);

        } else {
            ((AccountLoginActivity) getActivity()).showFragment("SWITCH ACCOUNT", true);
        }
    }

    public void bindSlots() {
        if (hintDialog != null) {
            // Confirm dismisses the dialog before onClickPrev finishes the activity. Cancel only
            // dismisses.
            hintDialog.setOnButtonClickListener(new ChangeNameDialog.ChangeNameListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    onClickPrev();
                }
            });
        }

        if (skipButton != null) {
            skipButton.setOnClickListener((view) -> {
                onSkipClicked(view);
            });
        }
        if (loginButton != null) {
            loginButton.setOnClickListener((view) -> {
                onLoginClicked(view);
            });
        }
    }

    /**
     * Needs initView first, since the header styling and the text and colour setup use rootView
     * and the views it found.
     */
    public void initUtils() {
        applyHeaderStyle(rootView);
        if (skipButton != null) {
            skipButton.setTextColor(ThemeColors.primaryTextColor);
            skipButton.setText(ResourceUtils.getString("iot_Skip"));
        }
        if (hintTitleView != null) {
            hintTitleView.setText(ResourceUtils.getString("iot_Please_bind_the_device__After_successful_login_you_can_use_the_voice_control_to_switch_light_and_the"));
            hintTitleView.setTextColor(ThemeColors.shadowColor);
        }

        if (infoTextView != null)
            infoTextView.setTextColor(ThemeColors.shadowColor);

        if (loginButton != null) {
            loginButton.setTextColor(ThemeColors.primaryTextColor);
            loginButton.setText(ResourceUtils.getString("iot_LOGIN"));
        }

        // The header shows the same LOGIN string as the button, upper-cased.
        setHeaderTitle(rootView, ResourceUtils.getString("iot_LOGIN").toUpperCase());

        applyLoginBackground();
    }

    private void applyLoginBackground() {
        int beginColor = ThemeColors.progressColor;
        int endColor = ThemeColors.seekBarColor;
        // The login background is a shape drawable tinted with a colour state list built from two
        // theme colours. It is applied only when both the button and the drawable exist.
        Drawable d = ResourceUtils.tintDrawable(ResourceUtils.getDrawable("shape_iot_login_bg"), ResourceUtils.createColorStateList(beginColor, endColor));
        if (loginButton != null && d != null) {
            loginButton.setBackground(d);
        }
    }

    public void initView() {
        hintDialog = new ChangeNameDialog(getActivity());
        hintDialog.hideContent();
        hintDialog.hideCancelButton();
        // The first text belongs to the cancel button hidden just above, so it is left empty.
        hintDialog.setButtonTexts("", ResourceUtils.getString("I know"));
        hintDialog.setAliasText(ResourceUtils.getString("This feature is needed in the future and you can do the following:\n" +
                "Select the device in the device list, " +
                "click on \"Gears\"->Binding device"));

        hintTitleView = rootView.findViewById(R.id.tv_hint_title);
        skipButton = rootView.findViewById(R.id.bt_iot_cancel);
        loginButton = rootView.findViewById(R.id.bt_iot_login);
        infoIconView = rootView.findViewById(R.id.iv_info);
        infoTextView = rootView.findViewById(R.id.tv_info);

        showPrevViewInVisible(rootView, true);

        // The flavour decides whether the info area shows the icon or a text of sample voice
        // commands. One is made visible and the other GONE.
        if (AppConfig.bathroomFanFlavor) {
            if (infoIconView != null) {
                infoIconView.setVisibility(View.GONE);
            }

            if (infoTextView != null) {
                infoTextView.setVisibility(View.VISIBLE);
                infoTextView.setText(ResourceUtils.getString("Alexa, turn on/off bathroom light. " + "\r\n" +
                        "Alexa, change bathroom light to  daylight. " + "\r\n" +
                        "Alexa, turn on/off bathroom fan." + "\r\n" +
                        "Alexa, ask smart fan to run for 5 minutes on bathroom."));
            }
        } else {
            if (infoIconView != null) {
                infoIconView.setVisibility(View.VISIBLE);
            }

            if (infoTextView != null) {
                infoTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reached from the back button, from the back key via AccountLoginActivity.onKeyDown, and from
     * the hint dialog's confirm. Finishing goes through AccountLoginActivity.finish, which may
     * start RenameActivity.
     */
    @Override
    public void onClickPrev() {
        super.onClickPrev();
        getActivity().finish();
    }
}
