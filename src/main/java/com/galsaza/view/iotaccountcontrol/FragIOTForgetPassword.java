/*
 * Collects an email (or a username, depending on AppConfig.loginWithUsername) and runs a two-step
 * reset. Next looks up the member through ForgetPasswordCallback, which stores the username and
 * calls requestPasswordReset; on code "0" that method opens FragIOTVerificationEDGE flagged as a
 * password reset. One LoadingDialog3 is shown when Next is tapped and is dismissed by whichever
 * callback ends the chain. The Next button is enabled and tinted again on every text change.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.LoadingDialog3;
import com.galsaza.view.iotaccountcontrol.edge.FragIOTVerificationEDGE;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;

import logging.Logger2;

import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;

public class FragIOTForgetPassword extends FragIOTAccountLoginBase {
    private View rootView = null;

    private EditText emailInput;
    private Button nextButton;

    /**
     * Package-private because ForgetPasswordCallback dismisses it. It is created in initView and
     * shared by both requests.
     */
    LoadingDialog3 loadingDialog;
    ImageView logoImage;
    ImageView logoLine;

    private final String tag = " FragIOTForgetPassword ";

    private Resources resources;

    /**
     * Also used by ForgetPasswordCallback to parse the lookup reply.
     */
    Gson gson = new Gson();

    /**
     * The no-argument constructor binds it to the looper of the thread that constructs the
     * fragment. Navigation to the verification screen is posted through it.
     */
    private Handler handler = new Handler();

    private TextView emailLabel;

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        hideKeyboard(emailInput);
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        if (rootView == null) {
            // Inflated only once, so text already typed and the listeners survive a return from
            // the back stack.
            rootView = inflater.inflate(R.layout.frag_account_forgot_password_defualt, null);

            initView();
            bindSlots();
            initUtils();
            bindSlots4StepPrevNext(rootView);
        }

        return rootView;
    }

    public void initView() {
        logoLine = rootView.findViewById(R.id.iv_line1);
        logoImage = rootView.findViewById(R.id.image_logo);
        emailInput = rootView.findViewById(R.id.edit_name);
        nextButton = rootView.findViewById(R.id.btn_next);
        loadingDialog = new LoadingDialog3(getActivity(), R.style.CustomDialog);
        emailLabel = rootView.findViewById(R.id.txt_email_label);
        // Configured with 30000 and 1000 as its two timing arguments before it is first shown.
        loadingDialog.startCountdown(30000, 1000);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getLocalizedString("iot_LOGIN"));

        logoImage.setVisibility(View.GONE);
        // Only the hint follows the login mode; the label set below always asks for an email
        // address.
        emailInput.setHint(ResourceUtils.getLocalizedString(
                AppConfig.loginWithUsername ? "Username" : "Email address"));
        emailLabel.setText(ResourceUtils.getLocalizedString("iot_Enter_the_email_address_you_used_to_create_your_account_to_retrieve_your_password_"));
        nextButton.setText(ResourceUtils.getLocalizedString("iot_Next"));

    }

    public void initUtils() {
        updateTheme();

    }

    private void updateTheme() {
        applyHeaderStyle(rootView);
        if (emailLabel != null) {
            emailLabel.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (nextButton != null) {
            nextButton.setTextColor(ThemeColors.menuTextColor);
        }
        if (emailInput != null) {
            emailInput.setTextColor(ThemeColors.cardBackgroundColor);
        }
        updateNextButtonState();

    }

    public void bindSlots() {
        emailInput.addTextChangedListener(inputWatcher);
        nextButton.setOnClickListener(args -> onNextClicked2(args));

    }

    /**
     * Only onTextChanged does anything. It re-evaluates the Next button after every edit.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateNextButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void updateNextButtonState() {

        // Whitespace is trimmed first, so input like "   " leaves Next disabled.
        boolean email = !StringUtils.isBlank(emailInput.getText().toString().trim());

        if (email) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }


        int primaryColor = ThemeColors.progressColor;
        int pressedColor = ThemeColors.seekBarColor;
        int backgroundColor = primaryColor;

        // A disabled button is tinted hintTextColor in its normal state but keeps seekBarColor as
        // its pressed tint.
        if (!nextButton.isEnabled()) {
            backgroundColor = ThemeColors.hintTextColor;
        }


        Drawable original = ResourceUtils.getDrawableByName("shape_iot_login_bg");
        Drawable bg = ResourceUtils.tintDrawable(original, ResourceUtils.createColorStateList(backgroundColor, pressedColor));
        if (nextButton != null && bg != null) {
            nextButton.setBackground(bg);
        }
        // The divider image is re-tinted on every call, and so on every keystroke, along with the
        // button.
        Drawable original2 = ResourceUtils.getTintedDrawable(
                "deviceaddflow_login_001", ThemeColors.accentColor);
        if (logoLine != null && original2 != null) {
            logoLine.setImageDrawable(original2);
        }
    }


    private void onNextClicked2(View v) {
        hideKeyboard(emailInput);

        // Guards taps that arrive while the field is blank, even though the watcher normally keeps
        // Next disabled in that case.
        if (StringUtils.isBlank(emailInput.getText().toString())) {
            return;
        }

        loadingDialog.show();
        // Stored untrimmed. ForgetPasswordCallback later passes this value to the activity.
        email = emailInput.getText().toString();

        // The callback holds this fragment as its owner and reads and writes email, username and
        // loadingDialog through it.
        IotAccountService.Companion.getInstance().lookUpMemberByEmail(email, new ForgetPasswordCallback(this));

    }


    /**
     * Package-private so ForgetPasswordCallback can write username and read email. username must
     * be set before requestPasswordReset runs.
     */
    String email, username;


    /**
     * Called only from ForgetPasswordCallback after a successful lookup, with the loading dialog
     * still showing. The request is keyed by username, not email.
     */
    final void requestPasswordReset() {
        IotAccountService.Companion.getInstance().forgetPassword(username, new HttpApiBase.ResultCallback() {
            private void navigateToVerification() {
                FragIOTVerificationEDGE verification = new FragIOTVerificationEDGE();
                // Marks the verification screen as reached from the forgotten-password flow; it
                // and the reset page work on the account the activity holds.
                verification.setIsResetPassword(true);
                AccountLoginActivity activity = (AccountLoginActivity) getActivity();
                if (activity == null) {
                    return;
                }
                // The username found by the lookup is what gets passed to setEmail.
                activity.setEmail(username);
                activity.showFragmentOnUi(verification, true);
            }

            @Override
            public void onSuccess(Object result) {
                // Dismissed first so the dialog closes on every success path, including a null or
                // unreadable reply.
                loadingDialog.dismiss();
                if (result == null) {
                    return;
                }

                ApiResponse apiResponse = (ApiResponse) result;
                Logger2.info("IOT_SERVICE", " FragIOTForgetPassword iotForgetPasswordAccount: " + apiResponse.body);
                NormalCallBack normalCallBack = gson.fromJson(apiResponse.body, NormalCallBack.class);
                // A blank code ends the flow with no message shown.
                if (StringUtils.isBlank(normalCallBack.getCode())) {
                    return;
                }

                if (normalCallBack.getCode().equals("0")) {
                    // Posted to the handler so that the fragment transaction runs on that
                    // handler's thread, not on the network callback's thread.
                    handler.post(() -> navigateToVerification());
                } else {
                    WAApplication.instance.showDialogTip(getActivity(), true, normalCallBack.getMessage());
                }

            }

            @Override
            public void onError(Exception error) {
                // As in ForgetPasswordCallback, the dialog always closes, but a tip appears only
                // when there is an exception.
                loadingDialog.dismiss();
                if (error != null) {
                    Logger2.error("IOT_SERVICE", " FragIOTForgetPassword Getting result of sign-up is failed:" + error.getLocalizedMessage());
                    WAApplication.instance.showDialogTip(getActivity(), true, error.getMessage());
                }
            }
        });
    }
}
