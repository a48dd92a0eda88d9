/*
 * Shows the upgrade-failed screen, then waits for the speaker to reboot. onResume shows a spinning
 * rebooting image and starts a RebootWaitTimer, which looks up the device by MAC address in
 * UpnpDeviceManager every two seconds. If the device reappears before the timeout, the rebooting
 * views are hidden and a Retry link appears that swaps in a new OTAFragment. If the timer runs
 * out, an OTATimeoutFragment replaces this one. onPause hides those views and drops the timer,
 * animation and handler, so each resume restarts the wait from zero.
 */
package com.zentalia.ota.view;

import static com.zalsabex.font.LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal;
import static com.zalsabex.font.LPFontUtils.LP_Enum_Text_Type.Text_Body_Title;
import static com.zalsabex.font.LPFontUtils.LP_Enum_Text_Type.Text_Button;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import app.setup.ViewAdapter;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import config.ThemeColors;
import logging.Logger2;

public class OTAFailedFragment extends BaseOTAFragment implements ViewAdapter {

    private View headerView;
    private View contentContainer;
    private ImageView failedImage;
    private ImageView rebootingImage;
    private TextView failedText;
    private TextView rebootingText;
    private TextView tryLaterHint;
    private TextView restartSuccessText;
    private TextView retryText;
    private View rebootingLayout;
    private View retryLayout;
    private Button tryLaterButton;

    /**
     * Created on the main looper in onResume and set to null in onPause. The timer posts its UI
     * changes through it, so those posts are skipped once the fragment is paused.
     */
    private Handler handler;
    /**
     * Null means no wait is running; onResume starts a timer only when this is null.
     */
    RebootWaitTimer waitTimer;
    /**
     * Read only when a timer is created in onResume, so a change made through setExtraWaitTime
     * applies from the next resume. For example, setExtraWaitTime(60000) gives 90000 ms, about 45
     * checks at the two-second interval.
     */
    private int waitTimeout = 120 * 1000;

    /**
     * Underlines the Retry link and applies fonts and theme colours. Each image is replaced only
     * when ResourceUtils returns a drawable; otherwise the layout's own image stays.
     */
    private void applyTextStyles() {
        retryText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        LPFontUtils.getInstance().applyTextStyle(failedText, Text_Body_Title);
        LPFontUtils.getInstance().applyTextStyle(rebootingText, Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(tryLaterHint, Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(restartSuccessText, Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(retryText, Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(tryLaterButton, Text_Button);

        headerView.setBackgroundColor(ThemeColors.playerOverlayColor);
        Drawable failedImageDrawable = ResourceUtils.getDrawable("deviceaddflow_addfail_001_an_2", ThemeColors.playerAccentColor);
        if (failedImageDrawable != null) {
            failedImage.setImageDrawable(failedImageDrawable);
        }
        Drawable rebootingImageDrawable = ResourceUtils.getDrawable("deviceaddflow_login_003", ThemeColors.playerAccentColor);
        if (rebootingImageDrawable != null) {
            rebootingImage.setImageDrawable(rebootingImageDrawable);
        }

        if (rebootingText != null) {
            rebootingText.setTextColor(ThemeColors.playerAccentColor);
        }
    }

    @Override
    public View getAdaptRootView() {
        return contentContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The tablet layout is used when TabletUtils reports support; the view is inflated without
        // a parent.
        View view = inflater.inflate(TabletUtils.isSupported() ? R.layout.fragment_ota_failed_tablet :
                R.layout.fragment_ota_failed, null);

        setHeaderTitle(view, ResourceUtils.getString("devicelist_Device_update"));

        headerView = view.findViewById(R.id.vheader);
        contentContainer = view.findViewById(R.id.contentContainer);
        failedImage = view.findViewById(R.id.img_failed);
        rebootingImage = view.findViewById(R.id.img_rebooting);
        failedText = view.findViewById(R.id.tv_failed);
        rebootingText = view.findViewById(R.id.tv_rebooting);
        tryLaterHint = view.findViewById(R.id.tv_try_later_hint);
        rebootingLayout = view.findViewById(R.id.ll_rebooting);
        retryLayout = view.findViewById(R.id.ll_retry);
        tryLaterButton = view.findViewById(R.id.btn_try_later);
        restartSuccessText = view.findViewById(R.id.tv_restart_success);
        retryText = view.findViewById(R.id.tv_retry);

        tryLaterButton.setOnClickListener(view1 -> onTryLaterClicked(view1));
        retryText.setOnClickListener(view1 -> onRetryClicked(view1));

        if (failedText != null) {
            failedText.setText(ResourceUtils.getString("devicelist_Upgrade_failed"));
        }

        if (rebootingText != null) {
            rebootingText.setText(ResourceUtils.getString("devicelist_Rebooting____"));
        }

        DeviceItem device = ((DeviceUpgradeActivity) getActivity()).getDevice();
        // A null device leaves the name empty in both formatted messages below.
        String deviceName = device != null ? device.devStatus.DeviceName: "";
        if (tryLaterHint != null) {
            tryLaterHint.setText(String.format(ResourceUtils.getString("newadddevice_You_can_retry_updating_after_restarting_the____"), deviceName));
        }

        if (restartSuccessText != null) {
            String text = String.format(ResourceUtils.getString("newadddevice____successfully_restarted__Retry"), deviceName);
            // The localized Retry word is cut from the last place it occurs, and everything after
            // it is dropped, because the underlined retryText shows that word as its own tappable
            // view. If the word is not found, the full text is kept.
            int retryIndex = text.lastIndexOf(ResourceUtils.getString("adddevice_Retry"));
            String text2 = text;
            if (retryIndex >= 0) {
                text2 = text.substring(0, retryIndex);
            }
            restartSuccessText.setText(text2);
        }

        if (retryText != null) {
            retryText.setText(ResourceUtils.getString("adddevice_Retry"));
        }

        if (tryLaterButton != null) {
            tryLaterButton.setText(ResourceUtils.getString("newadddevice_Try_later"));
        }
        applyTextStyles();
        initPageView(view);
        return view;
    }

    private void onTryLaterClicked(View v) {
        handleTryLater();
    }

    private void onRetryClicked(View v) {
        openOTAFragment();
    }

    private void openOTAFragment() {
        // Retry starts the update again with a new OTAFragment in place of this one.
        replaceFragment(new OTAFragment(), false);
    }

    private void startRebootAnimation() {
        if (rebootingImage != null) {
            // Spins around the image's own centre once every 2 seconds at constant speed,
            // repeating until onPause clears it.
            RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setRepeatMode(Animation.RESTART);
            anim.setRepeatCount(Integer.MAX_VALUE);
            anim.setDuration(2000);
            anim.setInterpolator(new LinearInterpolator());
            rebootingImage.startAnimation(anim);
        }
    }

    private void stopRebootAnimation() {
        if (rebootingImage != null) {
            rebootingImage.clearAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden on pause so that the next onResume decides again which views to show.
        rebootingLayout.setVisibility(View.GONE);
        tryLaterHint.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        stopRebootAnimation();
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
        if (handler != null) {
            // Passing null removes every pending post, so a queued success or timeout change
            // cannot run after the pause.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.e("FIRMWARE-UPDATE", "ota failed onResume");
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof DeviceUpgradeActivity) {
            // Without a device there is nothing to look up by MAC address, so no wait starts and
            // the views keep their state from before.
            if (((DeviceUpgradeActivity) getActivity()).getDevice() == null) {
                return;
            }
            rebootingLayout.setVisibility(View.VISIBLE);
            tryLaterHint.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            startRebootAnimation();
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            // The null check keeps a second timer from starting while one is already counting
            // down.
            if (waitTimer == null) {
                waitTimer = new RebootWaitTimer(waitTimeout, 2000);
                waitTimer.start();
            }
        }
    }

    private void handleTryLater() {
        finishUpgradeActivity();
    }

    // Waits the given time plus a 30 second margin for the device to come back
    public void setExtraWaitTime(int waitTimeTb) {
        waitTimeout = 30000 + waitTimeTb;
    }

    class RebootWaitTimer extends CountDownTimer {

        public RebootWaitTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Matches on the MAC address from the device's stored status rather than on the stored
            // item itself, and does nothing on a tick when the device or its status is null.
            DeviceItem device = ((DeviceUpgradeActivity) getActivity()).getDevice();
            if (device != null && device.devStatus != null) {
                DeviceItem rebooted = UpnpDeviceManager.getInstance().findDeviceItemByMac(device.devStatus.mac);
                if (rebooted != null) {
                    Logger2.e("FIRMWARE-UPDATE", "reboot success: " + rebooted.uuid);
                    // Cancelling stops further ticks, and onFinish does not run, so the timeout
                    // screen cannot follow a successful reboot.
                    cancel();
                    if (handler != null) {
                        // The Retry link appears only after the reboot is detected; before that,
                        // the rebooting spinner and the try-later hint are shown.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                rebootingLayout.setVisibility(View.GONE);
                                tryLaterHint.setVisibility(View.GONE);
                                retryLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                } else {
                    Logger2.e("FIRMWARE-UPDATE", "wait reboot: " + millisUntilFinished);
                }
            }
        }

        @Override
        public void onFinish() {
            // The full wait passed without the device being found by its MAC address.
            Logger2.e("FIRMWARE-UPDATE", "wait reboot timeout");
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OTATimeoutFragment fragment = new OTATimeoutFragment();
                        DeviceItem device = ((DeviceUpgradeActivity) getActivity()).getDevice();
                        if (device != null) {
                            // Receives the result of one more MAC lookup, which is null when the
                            // device still has not reappeared.
                            fragment.setDeviceItem(UpnpDeviceManager.getInstance().findDeviceItemByMac(device.devStatus.mac));
                        }
                        replaceFragment(fragment, false);
                    }
                });
            }
        }
    }
}
