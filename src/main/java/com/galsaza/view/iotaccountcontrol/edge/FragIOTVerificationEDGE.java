/*
 * Collects an emailed verification code and sends it one of two ways. When isResetPassword is set,
 * the code goes unchecked to a new FragIOTResetPasswordEDGE. Otherwise the code is confirmed with
 * IotAccountService, then the user is signed in with the email and password held by the host
 * AccountLoginActivity, and the returned tokens are saved in IOTLocalPreference before the
 * add-device screen opens. Each service callback parses the response body with Gson and treats a
 * code of "0" as success; in three of the four callbacks any other code shows the server's message
 * in the shared error dialog, and a null body or blank code ends the flow silently. The view is
 * built once in onCreateView, where initView must run first because bindSlots and initUtils use
 * the views and dialogs it creates.
 */
package com.galsaza.view.iotaccountcontrol.edge;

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
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.LoadingDialog3;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragIOTVerificationEDGE extends FragIOTAccountLoginBase {
    private final String TAG = " FragIOTVerificationEDGE ";
    private View rootView = null;
    ImageView logoImage;
    private EditText codeInput;
    private Button nextButton;
    private TextView hintText;
    private TextView resendText;
    /**
     * Shown while the verify, reset and resend requests run and dismissed at the start of each of
     * their callbacks; the sign-in request runs without it.
     */
    private LoadingDialog3 loadingDialog;
    /**
     * One dialog reused for every failure; its message is replaced just before each showDialog
     * call.
     */
    private LoadingDialog3 errorDialog;
    /**
     * Raw text read on Next; unlike the check in updateNextButtonState it is not trimmed, so
     * surrounding spaces are sent or passed on exactly as typed.
     */
    private String confirmCode;
    private Gson gson;
    /**
     * Decides both what the resend link does and what Next does; false unless setIsResetPassword
     * sets it.
     */
    private boolean isResetPassword;
    /**
     * Used to post the follow-up step of each successful request instead of running it inside the
     * network callback.
     */
    private Handler handler;

    public FragIOTVerificationEDGE()
    {
        this.gson = new Gson();
        this.handler = new Handler();
    }

    /**
     * Sends the activity's email with confirmCode, so onNextClick must fill confirmCode first. The
     * loading dialog is dismissed before any check, so a null body or blank code leaves the screen
     * idle with no message.
     */
    private void confirmVerifyCode()
    {
        loadingDialog.show();

        // The host must be AccountLoginActivity; any other activity makes this cast throw
        // ClassCastException.
        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        IotAccountService.Companion.getInstance().verifyAccount(activity.getEmail(), confirmCode, new HttpApiBase.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                loadingDialog.dismiss();
                if (data == null) {
                    return;
                }
                ApiResponse responseData = (ApiResponse) data;
                Logger2.info("IOT_SERVICE", TAG + "iotConfirmVerifyCode: " + responseData.body );
                NormalCallBack message = gson.fromJson(responseData.body, NormalCallBack.class);
                if (StringUtils.isBlank(message.getCode())) {
                    return;
                }
                // The code is compared as a string: a parsed code of "0" leads to sign-in, while
                // any other value, such as "1", puts the parsed message in the error dialog.
                if (message.getCode().equals("0")) {
                    handler.post(() -> proceedToSignIn());
                } else {
                    errorDialog.setMessage(message.getMessage(), ThemeColors.hintTextColor);
                    showDialog(errorDialog);
                }
            }

            @Override
            public void onError(Exception error) {
                Logger2.error("IOT_SERVICE", TAG + "Getting result of sign-up verification is failed:" + error.getMessage());
                loadingDialog.dismiss();
                errorDialog.setMessage(ResourceUtils.getString("Failed"), ThemeColors.hintTextColor);
                showDialog(errorDialog);
            }

            private void proceedToSignIn()
            {
                signInAccount();
            }
        });
    }

    /**
     * Last step of the login chain: the activity switches to the add-device screen.
     */
    private void onLoginSucceeded() {
        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        activity.showAddDeviceFragment();
    }

    /**
     * Logs in with the email and password the activity kept from earlier steps; no loading dialog
     * is shown during this request.
     */
    private void signInAccount() {
        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        IotAccountService service = IotAccountService.Companion.getInstance();
        service.signIn(activity.getEmail(), activity.getPassword(), new HttpApiBase.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    return;
                }
                ApiResponse responseData = (ApiResponse) data;
                // The response carries the account tokens, so its body is not logged
                Logger2.info("IOT_SERVICE", TAG + "iotSignInAccount: response received");
                LoginCallBack message =  gson.fromJson(responseData.body, LoginCallBack.class);
                if (StringUtils.isBlank(message.getCode())) {
                    return;
                }
                if (message.getCode().equals("0")) {
                    // The email and both tokens are written before finishLogin is posted, so they
                    // are already stored when the add-device screen opens.
                    IOTLocalPreference.Companion companion = IOTLocalPreference.Companion;
                    companion.setEmail(((AccountLoginActivity) getActivity()).getEmail());
                    companion.setAccessToken(message.getResult().getAccessToken());
                    companion.setRefreshToken(message.getResult().getRefreshToken());
                    handler.post(() -> finishLogin());
                } else {
                    errorDialog.setMessage(message.getMessage(), ThemeColors.hintTextColor);
                    showDialog(errorDialog);
                }
            }
            @Override
            public void onError(Exception error) {
                Logger2.error("IOT_SERVICE", TAG + "Getting result of login is failed:" + error.getMessage());
                errorDialog.setMessage(ResourceUtils.getString("Failed"), ThemeColors.hintTextColor);
                showDialog(errorDialog);
            }
            private void finishLogin() {
                onLoginSucceeded();
            }
        });
    }

    /**
     * In reset mode the resend link asks the service to send the reset email again; otherwise it
     * resends the sign-up confirmation code.
     */
    private void onResendClick(View v) {
        if(isResetPassword) {
            requestPasswordReset();
        }else
            resendVerifyCode();
    }

    /**
     * A blank field shows a tip and sends nothing. In reset mode the code is not verified here but
     * handed to the reset-password fragment.
     */
    private void onNextClick(View view) {
        confirmCode = codeInput.getText().toString();
        if (StringUtils.isBlank(confirmCode)){
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Please enter confirm code."));
            return ;
        }
        hideKeyboard(codeInput);
        if(isResetPassword){
            FragIOTResetPasswordEDGE fragResetPasswordEDGE = new FragIOTResetPasswordEDGE();
            fragResetPasswordEDGE.setVerifyCode(confirmCode);
            ((AccountLoginActivity) getActivity()).showFragmentOnUi(fragResetPasswordEDGE, true);
        }else {
            confirmVerifyCode();
        }
    }

    /**
     * Requests a new password-reset email for the activity's address. Only code "0" posts
     * onForgotPasswordSent; other codes show nothing.
     */
    private void requestPasswordReset() {
        loadingDialog.show();
        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        IotAccountService service = IotAccountService.Companion.getInstance();
        service.forgetPassword(activity.getEmail(), new HttpApiBase.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                loadingDialog.dismiss();
                if (data == null) {
                    return;
                }
                ApiResponse responseData = (ApiResponse) data;
                Logger2.error("IOT_SERVICE", TAG + "iotForgetPasswordAccount: " + responseData.body);
                NormalCallBack message = gson.fromJson(responseData.body, NormalCallBack.class);
                if(StringUtils.isBlank(message.getCode())){
                    return;
                }
                if(message.getCode().equals("0")) {
                    handler.post(() -> onForgotPasswordSent());
                }
            }
            @Override
            public void onError(Exception error){
                Logger2.error("IOT_SERVICE", TAG + "Getting result of sign-up is failed:" + error);
                loadingDialog.dismiss();
                errorDialog.setMessage(ResourceUtils.getString("Failed"), ThemeColors.hintTextColor);

                showDialog(errorDialog);
            }

            private void onForgotPasswordSent(){

            }
        });
    }

    /**
     * Asks the service to send the sign-up code again; code "0" posts a success tip, any other
     * code shows the server's message.
     */
    private void resendVerifyCode()
    {
        loadingDialog.show();

        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        IotAccountService service = IotAccountService.Companion.getInstance();
        service.resendConfirmCode(activity.getEmail(), new HttpApiBase.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                loadingDialog.dismiss();
                if (data == null) {
                    return;
                }
                ApiResponse responseData = (ApiResponse) data;
                NormalCallBack message = gson.fromJson(responseData.body, NormalCallBack.class);
                Logger2.info("IOT_SERVICE", TAG + "iotResendVerfifyCode: " + responseData.body);
                if (StringUtils.isBlank(message.getCode())) {
                    return;
                }
                if (message.getCode().equals("0")) {
                    handler.post(() -> showResendSuccess());
                } else {
                    errorDialog.setMessage(message.getMessage(), ThemeColors.hintTextColor);
                    showDialog(errorDialog);
                }
            }
            @Override
            public void onError(Exception error){
                loadingDialog.dismiss();
                Logger2.error("IOT_SERVICE", TAG + "Getting result of sign-up is failed:" + error.getLocalizedMessage());
                errorDialog.setMessage(ResourceUtils.getString("Failed"), ThemeColors.hintTextColor);
                showDialog(errorDialog);
            }
            private void showResendSuccess(){
                WAApplication.instance.showDialogTip(FragIOTVerificationEDGE.this.getActivity(), true, ResourceUtils.getString("content_Success"));
            }
        });
    }

    /**
     * Lets the user dismiss the dialog by tapping outside it, then shows it; every error path uses
     * it.
     */
    private void showDialog(LoadingDialog3 loadingDialog3) {
        loadingDialog3.setCanceledOnTouchOutside(true);
        loadingDialog3.show();
    }

    /**
     * Runs on each text change. The button is enabled when the trimmed text is not blank, e.g. "
     * 12 " enables it. A disabled button tints shape_iot_cancel_bg starting from hintTextColor
     * instead of progressColor, both ending at seekBarColor.
     */
    private void updateNextButtonState() {
        String password = codeInput.getText().toString().trim();
        if (StringUtils.isBlank(password)){
            nextButton.setEnabled(false);
        }else {
            nextButton.setEnabled(true);
        }
        int startColor = ThemeColors.progressColor;
        int endColor = ThemeColors.seekBarColor;

        if (!nextButton.isEnabled()) {
            startColor = ThemeColors.hintTextColor;
        }
        Drawable myGrad = ResourceUtils.tintDrawable(ResourceUtils.getDrawable("shape_iot_cancel_bg"), ResourceUtils.createStateColors(startColor, endColor));

        if (nextButton == null || myGrad == null)
            return;

        nextButton.setBackground(myGrad);
    }

    /**
     * Needs the views from initView; onCreateView calls it once per inflated view, so the text
     * watcher is not added twice.
     */
    public void bindSlots() {
        resendText.setOnClickListener(v -> onResendClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));
        codeInput.addTextChangedListener(new TextWatcher() {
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
        });
    }

    /**
     * Call before the user taps anything; the flag is read on each resend and Next tap.
     */
    public void setIsResetPassword(boolean isFromForgotPassword)
    {
        this.isResetPassword = isFromForgotPassword;
    }

    /**
     * Only applies theme colors and never calls updateNextButtonState, so the button keeps its
     * layout-defined state until the first edit.
     */
    public void initUtils() {
        updateTheme();
    }

    private void updateTheme() {
        applyHeaderStyle(rootView);
        nextButton.setTextColor(ThemeColors.menuTextColor);
    }

    /**
     * Creates both dialogs and looks up every view that the other setup methods use.
     */
    public void initView() {
        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        codeInput = (EditText) rootView.findViewById(R.id.edit_code);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        resendText = (TextView) rootView.findViewById(R.id.txt_resend);
        loadingDialog = new LoadingDialog3(getActivity(), R.style.CustomDialog);

        errorDialog = new LoadingDialog3(getActivity(), false, R.style.CustomDialog_CanClose);
        errorDialog.setAnimated(false);
        errorDialog.setIconResource(R.drawable.deviceaddflow_login_004);
        // Default text, replaced by setMessage before each showing.
        errorDialog.setMessage(ResourceUtils.getString("Your verication code has expired. Please request a new code."), ThemeColors.hintTextColor);

        hintText.setText(ResourceUtils.getString("The verification code has been sent to your mailbox.\n Please check and enter the verification code."));

        codeInput.setHint(ResourceUtils.getString("Verification code"));
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, true);
        setHeaderTitle(rootView, ResourceUtils.getString("Verification code").toUpperCase());
        logoImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
        hideKeyboard(codeInput);
    }

    /**
     * Going back pops this fragment when the activity was opened from local settings, otherwise
     * closes the whole activity.
     */
    @Override
    public void onClickPrev() {
        super.onClickPrev();
        hideKeyboard(codeInput);

        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        if(activity.isFromLocalSetting())
            FragmentNavigator.popTopFragment(activity);
        else
            activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

   /**
    * Inflation and setup happen only while rootView is null; later calls return the same cached
    * view without repeating setup.
    */
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_verification, null);
            initView();
            bindSlots();
            initUtils();
            bindSlots4StepPrevNext(rootView);
        }
        return rootView;
    }
}
