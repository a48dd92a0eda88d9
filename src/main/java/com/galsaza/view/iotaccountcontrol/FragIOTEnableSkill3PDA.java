/*
 * Screen that fetches a verification code from IotAccountService as soon as its view is first
 * built and shows it in codeText. From there the user can copy the code to the clipboard, request
 * it again, or open the Alexa app (or its store page if the app can't be launched). A successful
 * fetch starts a 30-second countdown that disables the resend button. Each tick, and each code
 * display, is posted through a single main-looper handler. That handler and the shared countdown
 * field are the state the fetch, the countdown and initUtils all touch.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.model.callback.VerifiedCodeBean;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;
import com.galsaza.view.pagesmsccontent.amazon.AmazonAlexaHelper;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;

import logging.Logger2;

import config.ThemeColors;
import app.resources3.ResourceUtils;

public class FragIOTEnableSkill3PDA extends FragIOTAccountLoginBase {

    /**
     * Cached so that onCreateView inflates and wires the layout only once. When the fragment
     * returns from the back stack it reuses these views and does not fetch a new code.
     */
    private View contentView;

    private RelativeLayout headerLayout;
    private Button backButton;
    private TextView titleView;

    private RelativeLayout contentLayout;

    private TextView codeText;
    private Button copyButton;
    private Button resendButton;
    private Button openAlexaButton;
    private TextView label1;

    /**
     * Bound to the main looper, so the posted code display and countdown ticks run on the UI
     * thread whatever thread the network callback uses.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Seconds left before resend is allowed again. The countdown runnable lowers it by one per
     * tick and sets it back to 30 when it reaches zero.
     */
    public int countdown = 30; // 默认30秒

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        getActivity().getSupportFragmentManager().popBackStack();
    }


    private void onOpenAlexaClicked(View v) {
        // Whatever the first call (with false) returns decides the next step: true leads to a
        // second call with true, false opens the store page instead.
        if (AmazonAlexaHelper.launchAlexaApp(getActivity(), false)) {
            AmazonAlexaHelper.launchAlexaApp(getActivity(), true);
        } else {
            AmazonAlexaHelper.openAlexaStorePage(getActivity());
        }
    }

    private void onResendClicked(View v) {
        requestVerifiedCode();
    }

    private void requestVerifiedCode() {
        // The loading view is given a 30000 ms limit. Both callback paths hide it again.
        showLoading(30000);

        IotAccountService.Companion.getInstance().getVerifiedCode(new HttpApiBase.ResultCallback() {
            private void showCode(VerifiedCodeBean bean) {
                codeText.setText(bean.getResult().getCode());
            }

            @Override
            public void onSuccess(Object result) {
                hideLoading();
                ApiResponse apiResponse = (ApiResponse) result;
                try {
                    VerifiedCodeBean outcome = GsonUtil.parseJsonToBean2(apiResponse.body, VerifiedCodeBean.class);
                    Logger2.info("IOT_SERVICE", "iotEnableVerifiedCode: " + apiResponse.body);

                    // A non-zero code produces no message. The previous code stays on screen and
                    // the resend button stays enabled.
                    if (outcome.getCode() == 0) {
                        // Posted because setText must run on the main thread and the callback
                        // thread is not guaranteed to be it.
                        handler.post(() -> showCode(outcome));
                        startResendCountdown();
                    }
                } catch (Exception e) {
                    // Parse failures, including a null body or a null result inside the bean, go
                    // through the same path as a network error and show "fail".
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                hideLoading();
                WAApplication.instance.showDialogTip(getActivity(), true, "fail");
            }
        });
    }

    /**
     * 倒计时逻辑：每 1 秒更新一次按钮文字，并在 30 秒归零后停止
     */
    private void startResendCountdown() {
        // The text starts at "30s", and the first tick comes 1 s later. Example: countdown 30
        // becomes 29 and shows "29s", and so on; the thirtieth tick brings it to 0 and re-enables
        // the button.
        final int totalSeconds = 30;
        resendButton.setText("30s");
        resendButton.setEnabled(false);
        resendButton.setTextColor(getResources().getColor(R.color.gray));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The count lives in the field, not in totalSeconds. A countdown that is
                // interrupted part-way therefore resumes from the leftover value the next time it
                // starts.
                countdown--;
                if (countdown <= 0) {
                    // Clears every pending message on the shared handler, not just this runnable,
                    // so any posted work still waiting is dropped as well.
                    handler.removeCallbacksAndMessages(null);
                    resendButton.setEnabled(true);
                    resendButton.setText("Resend");
                    resendButton.setTextColor(Color.WHITE);
                    // Resets the field so the next countdown again runs the full 30 steps.
                    countdown = totalSeconds;
                } else {
                    resendButton.setText(countdown + "s");
                    // Reposts itself until the count reaches zero, giving one text update per
                    // second.
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    private void copyCode(View v) {
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager)
                        getActivity().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Trimmed so that any whitespace around the displayed code is left out of the clipboard
        // text.
        clipboard.setText(codeText.getText().toString().trim());
        WAApplication.instance.showDialogTip(getActivity(), true, "Copy successful");
    }

    private void applyButtonStyles() {
        // progressColor is the normal tint and seekBarColor the pressed tint in the state list
        // passed to tintDrawable.
        int primary = ThemeColors.progressColor;
        int pressed = ThemeColors.seekBarColor;

        // 复用现有的 shape_iot_login_bg
        Drawable logoDrawable = ResourceUtils.getDrawableByName("shape_iot_login_bg");
        // The copy and resend buttons share the login background shape, each tinted with the same
        // primary/pressed pair. A button keeps its layout background if the lookup or tint returns
        // null.
        Drawable logoDraw = ResourceUtils.tintDrawable(logoDrawable,
                ResourceUtils.createColorStateList(primary, pressed));
        if (copyButton != null && logoDraw != null) {
            copyButton.setBackground(logoDraw);
        }
        Drawable logoDrawable1 = ResourceUtils.getDrawableByName("shape_iot_login_bg");
        Drawable logoDraw1 = ResourceUtils.tintDrawable(logoDrawable1,
                ResourceUtils.createColorStateList(primary, pressed));
        if (resendButton != null && logoDraw1 != null) {
            resendButton.setBackground(logoDraw1);
        }

        applyOpenAlexaStyle();

    }

    private void applyOpenAlexaStyle() {
        ColorStateList commonTextColors =
                ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);

        Drawable background = getResources().getDrawable(R.drawable.btn_background);
        // The drawable is wrapped before it is tinted; if no colour list is available the tint is
        // skipped and the wrapped drawable is used as it is.
        background = ResourceUtils.wrapDrawable(background);

        if (commonTextColors != null) {
            background = ResourceUtils.tintDrawable(background, commonTextColors);
        }

        if (background != null && openAlexaButton != null) {
            // Bounds are set to the drawable's minimum size before it is assigned to the button.
            background.setBounds(
                    0,
                    0,
                    background.getMinimumWidth(),
                    background.getMinimumHeight());

            openAlexaButton.setBackground(background);
            openAlexaButton.setTextColor(ThemeColors.menuTextColor);
        }
    }

    private void showLoading(int ms) {
        showLoadingView(ms);
    }

    private void hideLoading() {
        dismissLoadingView();
    }

    private void updateTheme() {
        if (headerLayout != null) {
            headerLayout.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.dialogTextColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.overlayColor);
        }

        // The back icon uses dialogTextColor normally and hintTextColor when pressed, to match the
        // header colours set above.
        Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        backDrawable = ResourceUtils.wrapDrawable(backDrawable);
        ColorStateList commonTextColors = ResourceUtils.createColorStateList(ThemeColors.dialogTextColor, ThemeColors.hintTextColor);
        backDrawable = ResourceUtils.tintDrawable(backDrawable, commonTextColors);
        if (backDrawable != null && backButton != null) {
            backButton.setBackground(backDrawable);
        }

        if (label1 != null) {
            label1.setTextColor(ThemeColors.shadowColor);
        }
        if (codeText != null) {
            codeText.setTextColor(ThemeColors.shadowColor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. initView must fill in the view fields before bindSlots dereferences
        // the buttons without null checks, and before the theme and style code in initUtils runs.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_direct_iot_enable_skill_3pda, null);
            initView();
            bindSlots();
            initUtils();
            bindSlots4StepPrevNext(contentView);

            // Runs only on the first inflation, so the fetch and its countdown start once per
            // fragment instance.
            requestVerifiedCode();
        }
        return contentView;
    }

    public void initView() {
        setHeaderTitle(contentView, ResourceUtils.getLocalizedString("Enable Skills"));

        showPrevViewInVisible(contentView, true);
        showNextViewInVisible(contentView, false);

        headerLayout = contentView.findViewById(R.id.vheader);
        backButton = contentView.findViewById(R.id.vback);
        titleView = contentView.findViewById(R.id.vtitle);

        contentLayout = contentView.findViewById(com.zentalia.lpmsdbkit.R.id.content);

        codeText = contentView.findViewById(R.id.tv_code);
        copyButton = contentView.findViewById(R.id.btn_copy);
        resendButton = contentView.findViewById(R.id.btn_resend);
        openAlexaButton = contentView.findViewById(R.id.btn_open_alexa);
        label1 = contentView.findViewById(R.id.txt_label1);

    }

    public void initUtils() {
        // Clears any countdown tick or code display still queued on the handler before the theme
        // is applied.
        handler.removeCallbacksAndMessages(null);
        updateTheme();
        applyButtonStyles();
    }

    public void bindSlots() {
        // Each lambda simply forwards the clicked view to its private handler method.
        copyButton.setOnClickListener(i -> copyCode(i));
        resendButton.setOnClickListener(i -> onResendClicked(i));
        openAlexaButton.setOnClickListener(i -> onOpenAlexaClicked(i));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
