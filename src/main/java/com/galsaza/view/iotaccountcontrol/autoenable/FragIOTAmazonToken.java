/*
 * Second half of the Alexa skill linking: it turns the authorization code from the web sign-in
 * into Amazon tokens, asks the account service for its own code, and enables the skill with both.
 * Callers must call setLoginInfo, setSkillInfo and setDataInfo before the view is created, because
 * initView starts the chain at once and setSkillInfo fills the client profile used by the token
 * request. The steps run as nested callbacks: token exchange with retries, then getAuthCode, then
 * enableSkill, then an event report and the success page. Each failure goes through showFailure,
 * which shows a tip and finishes the activity.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import alexa.AlexaAccountApi;
import config.ThemeColors;
import logging.Logger2;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.resources3.ResourceUtils;

import java.util.List;

/**
 * The type Frag iot amazon token.
 */
public class FragIOTAmazonToken extends FragIOTAccountLoginBase {

    private View rootView = null;
    SimpleProgressBar progressBar;
    private TextView label;

    LPIoTSkillInfo skillInfo = null;
    DataInfo dataInfo = null;
    private AlexaProfileInfo profileInfo;
    private AmazonLoginInfo loginInfo = null;
    Handler uiHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_amazon_token, null);

            initView();
            bindSlots();
            initUtils();
            bindSlots4StepPrevNext(rootView);
        }

        return rootView;
    }

    /**
     * Sets login info.
     *
     * @param loginInfo the login info
     */
    public void setLoginInfo(AmazonLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * Sets skill info.
     *
     * @param skillInfo the skill info
     */
    public void setSkillInfo(LPIoTSkillInfo skillInfo) {
        this.skillInfo = skillInfo;
        prepareProfile();
    }

    private void updateTheme() {
        applyHeaderStyle(rootView);
    }

    /**
     * Init utils.
     */
    public void initUtils() {
        updateTheme();
    }

    /**
     * Init view.
     */
    public void initView() {
        progressBar = (SimpleProgressBar) rootView.findViewById(R.id.anim_load);
        label = (TextView) rootView.findViewById(R.id.tv_label1);
        label.setText(ResourceUtils.getString("Logging into Amazon"));

        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, true);
        setHeaderTitle(rootView, ResourceUtils.getString("Link alexa skill"));
        setNextTitle(rootView, ResourceUtils.getString("Cancel"));

        // The Cancel button is restyled with a state list built from the theme's icon and divider
        // colors, and its background is cleared.
        ColorStateList cl = ResourceUtils.createColorStateList(ThemeColors.iconColor, ThemeColors.dividerColor);
        setNextButtonTextColor(rootView, cl);
        setNextButtonBackground(rootView, null);

        // The flow starts only if dataInfo with a device item was set before the view was created;
        // otherwise the screen just waits for Cancel.
        if (dataInfo != null && dataInfo.deviceItem != null) {
            startTokenFlow(dataInfo.deviceItem);
        }
    }

    /**
     * Bind slots.
     */
    public void bindSlots() {

    }

    @Override
    public void onClickNext() {
        // Cancel, the relabeled next control, and back both finish the activity, ending the
        // linking flow at whatever step it has reached.
        super.onClickNext();

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();

        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    /**
     * The Main handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sets data info.
     *
     * @param dataInfo the data info
     */
    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    private void startTokenFlow(DeviceItem deviceItem) {
        if (deviceItem == null) {
            showFailure("");
            return;
        }

        if (skillInfo == null) {
            showFailure("");
            return;
        }

        fetchAmazonToken(deviceItem);
    }

    private void fetchAmazonToken(DeviceItem deviceItem) {
        if (deviceItem == null || skillInfo == null) {
            showFailure("");
            return;
        }
        // loginInfo must already be set, since its code is read here and on every retry;
        // profileInfo carries the client id, secret and redirect URI filled in by prepareProfile.
        AlexaAccountApi.getAmazonTokenByCode(profileInfo, loginInfo.code, new AlexaAccountApi.AlexaLoginCallback() {
            // The counter lives in this anonymous callback, and each retry passes the same
            // instance as this, so it accumulates: the first request plus three retries means the
            // fourth failure shows the error code in the tip.
            private int retryCount = 0;
            @Override
            public void onFailed(int errorCode, Exception error) {
                Logger2.e("IOT_SERVICE", "FragIOTAmazonToken getAmazonTokenByCode onFailed "+errorCode + " " + error.getLocalizedMessage());
                // the token request is retried up to three times before giving up
                if(retryCount >= 3) {
                    showFailure(errorCode + "");
                } else {
                    retryCount++;
                    AlexaAccountApi.getAmazonTokenByCode(profileInfo, loginInfo.code, this);
                }
            }

            @Override
            public void onSuccess(AmazonLoginInfo data) {
                Logger2.e("IOT_SERVICE", "FragIOTAmazonToken getAmazonTokenByCode onSuccess");
                    // Only a reply whose requestType is access_token counts; its access and
                    // refresh tokens are stored on loginInfo, where enableSkills reads the access
                    // token.
                    if (data.requestType.equals("access_token")) {
                        retryCount = 0;
                        loginInfo.access_token = data.access_token;
                        loginInfo.refresh_token = data.refresh_token;
                        fetchAuthCode();
                    } else {
                        showFailure("");
                    }
            }
        });
    }

    private void fetchAuthCode() {
        // Uses the account service's stored access token, not the Amazon one, to request a code
        // from that service.
        IotAccountService.Companion.getInstance().getAuthCode(IOTLocalPreference.Companion.getAccessToken(), new HttpApiBase.ResultCallback() {
            @Override
            public void onError(Exception error) {
                Logger2.logFailure("IOT_SERVICE", "FragIOTAmazonToken getAuthCode, failed:" + error.getMessage());
                    showFailure("");
            }

            @Override
            public void onSuccess(Object data) {
                ApiResponse response = (ApiResponse) data;
                Logger2.e("IOT_SERVICE", "FragIOTAmazonToken getAuthCode=" + response.body);
                    NormalCallBack callBack = new Gson().fromJson(response.body, NormalCallBack.class);
                    // A blank code fails: the tip is shown and the activity finishes.
                    if (StringUtils.isBlank(callBack.getCode())) {
                        showFailure("");
                        return;
                    }
                    // Code 0 is success, and the result content becomes the token passed to
                    // enableSkills; any other code fails.
                    if (callBack.getCode().equals("0")) {
                        enableSkills(callBack.getResult().getContent());
                    } else {
                        showFailure("");
                    }
            }
        });
    }

    private void enableSkills(String token) {
        // Overwrites the redirect URI that prepareProfile took from the skill's auth entry, so the
        // enable request carries this fixed address instead.
        profileInfo.url = "https://cloud-us.example/user/code";
        IotAccountService.Companion.getInstance().enableSkill(loginInfo.access_token, token, skillInfo.skillId, skillInfo.stage, profileInfo, new EnableSkillsCallback() {
            @Override
            public void onResult(int code, String message) {
                Logger2.e("IOT_SERVICE", "FragIOTAmazonToken enableSkills, result:" + code);
                // Any non-zero result ends the flow through showFailure.
                if (code != 0) {
                    showFailure("");
                    return;
                }

                    // The report's outcome does not gate navigation: errors are ignored and a
                    // reply is only logged, and the success page is shown right after the call is
                    // started.
                    IotAccountService.Companion.getInstance().reportSkillEvent(IOTLocalPreference.Companion.getAccessToken(), new HttpApiBase.ResultCallback() {
                        @Override
                        public void onError(Exception error) {

                        }

                        @Override
                        public void onSuccess(Object data) {
                            ApiResponse response = (ApiResponse) data;
                            Logger2.e("IOT_SERVICE", "FragIOTAmazonToken iotDiscoverReoprtEvent, result: " + response.body);
                        }
                    });

                    // The success page gets the same skill and device data; showing it is skipped
                    // if the fragment has already lost its activity.
                    if (getActivity() == null) return;
                    FragLinkAlexaSkillSuccess fragLinkAlexaSkillSuccess = new FragLinkAlexaSkillSuccess();
                    fragLinkAlexaSkillSuccess.setSkillInfo(skillInfo);
                    fragLinkAlexaSkillSuccess.setDataInfo(dataInfo);
                    ((AccountLoginActivity) getActivity()).showFragmentOnUi(fragLinkAlexaSkillSuccess, true);
            }
        });
    }

    private void prepareProfile() {
        // The profile object is created on the first call even when skillInfo is null, so later
        // requests never see a null profile; only the first SkillAuth entry supplies the client
        // id, secret and redirect URI.
        if (profileInfo == null) profileInfo = new AlexaProfileInfo();

        if (skillInfo == null) return;
        List<SkillAuth> skillAuths = skillInfo.skillAuth;
        if (skillAuths != null && skillAuths.size() > 0) {
            profileInfo.client_id = skillInfo.skillAuth.get(0).clientId;
            profileInfo.client_secert = skillInfo.skillAuth.get(0).clientSecret;
            profileInfo.url = skillInfo.skillAuth.get(0).linkRedirectUri;
        }
    }

    /**
     * The tip and finish are posted to uiHandler, bound to the thread that created the fragment,
     * because they can be called from request callbacks. The message is the localized failure text
     * plus the code, which is empty for every failure except an exhausted token request.
     */
    private void showFailure(String code) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("homenetwerks_iot_Fail") + " " + code);
                    getActivity().finish();
                }
            }
        });

    }
}
