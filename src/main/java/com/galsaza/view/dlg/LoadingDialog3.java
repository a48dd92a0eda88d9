/*
 * Modal progress dialog that shows an optionally spinning icon and a message, with an optional
 * countdown that dismisses it when time runs out. onCreate binds the views and sets a default
 * tinted icon. show() then applies the stored message, colour, icon and size, starts the rotation
 * and restarts any timer, so setter calls take effect on the next show. The startCountdown methods
 * only create a timer that show() starts. dismiss() stops the animation and discards the timer,
 * and the back key is always swallowed, so it never closes the dialog.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.lpmsdbkit.R;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.app.WAApplication;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

public class LoadingDialog3 extends Dialog {
    private RelativeLayout contentLayout;
    private TextView messageView;
    private ImageView iconView;
    private int loadingColor;
    private Resources resources;
    private String message;
    private int messageColor;
    private int iconResource;
    /**
     * Size for the content layout, applied only when both this and contentWidth are non-zero.
     */
    private int contentHeight;
    private int contentWidth;
    private boolean animated;
    /**
     * When true, touching outside does not cancel the dialog.
     */
    private boolean persistent;
    private boolean iconVisible;
    /**
     * Null until a startCountdown method creates it; cancelCountdown resets it to null, which
     * allows a new timer to be created.
     */
    private CountDownTimer timer;
    private Context context;

    public LoadingDialog3(Context context, boolean persistent, int theme) {
        super(context, theme);
        this.loadingColor =  ThemeColors.accentColor;
        this.resources = WAApplication.instance.getResources();
        this.message = "";
        this.messageColor =  ThemeColors.hintTextColor;
        this.iconResource = 0;
        this.contentHeight = 0;
        this.contentWidth = 0;
        this.animated = true;
        this.persistent = true;
        this.iconVisible = true;
        this.context = context;
        // Replaces the default true set above with the caller's choice.
        this.persistent = persistent;
    }

    /**
     * Leaves persistent true, so outside touches never cancel a dialog built this way.
     */
    public LoadingDialog3(Context context, int theme) {
        super(context, theme);
        this.loadingColor = ThemeColors.accentColor;
        this.resources = WAApplication.instance.getResources();
        this.message = "";
        this.messageColor = ThemeColors.hintTextColor;
        this.iconResource = 0;
        this.contentHeight = 0;
        this.contentWidth = 0;
        this.animated = true;
        this.persistent = true;
        this.iconVisible = true;
        this.context = context;
    }


    private void initExtras() {
    }

    private void clearIconAnimation() {
        if (this.iconView != null && this.iconView.getAnimation() != null) {
            this.iconView.clearAnimation();
        }

    }

    /**
     * Runs on every show, after the views are bound. A blank message keeps the layout's text, but
     * the colour is still applied. A custom icon replaces the default one and is tinted with
     * accentColor instead of the default icon's iconColor.
     */
    private void applyStyle() {
        if (this.messageView != null) {
            if (!StringUtils.isBlank(this.message)) {
                ViewUtils.setText(this.messageView, this.message, Typeface.NORMAL);
            }

            this.messageView.setTextColor(this.messageColor);
        }

        if (this.iconView != null && this.iconResource != 0) {
            Drawable icon = WAApplication.appResources.getDrawable(this.iconResource);
            if (icon != null) {
                Drawable tinted = ResourceUtils.tint(icon, ThemeColors.accentColor);
                this.iconView.setImageDrawable(tinted);
            }
        }

        if (this.iconView != null) {
            this.iconView.setVisibility(this.iconVisible ? View.VISIBLE : View.GONE);
        }

        if (this.contentLayout != null &&
                this.contentHeight != 0 && this.contentWidth != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.contentLayout.getLayoutParams();
            layoutParams.height = this.contentHeight;
            layoutParams.width = this.contentWidth;
            this.contentLayout.setLayoutParams(layoutParams);
        }

    }

    private void initIcon() {
        this.showDefaultIcon();
    }

    private void bindViews() {
        this.contentLayout = (RelativeLayout) this.findViewById(R.id.content);
        this.iconView = (ImageView) this.findViewById(com.galsaza.AudioPro.R.id.iv_loading);
        this.messageView = (TextView) this.findViewById(com.galsaza.AudioPro.R.id.tv_label1);
    }

    /**
     * Turns the icon once every 2500 ms around its centre at a constant speed. The repeat count
     * makes it effectively endless until clearAnimation is called.
     */
    private void startRotation() {
        Animation rotation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotation.setRepeatMode(Animation.RESTART);
        rotation.setRepeatCount(Integer.MAX_VALUE);
        rotation.setDuration(2500L);
        rotation.setInterpolator(new LinearInterpolator());
        this.iconView.startAnimation(rotation);
    }

    private void showDefaultIcon() {
        // The default icon is looked up by name and tinted with iconColor; it is set only when
        // both the drawable and iconView exist.
        Drawable icon = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_login_003");
        Drawable tinted = ResourceUtils.applyTint(WAApplication.instance, icon, ThemeColors.iconColor);
        if (tinted != null && this.iconView != null) {
            this.iconView.setImageDrawable(tinted);
        }

    }

    /**
     * Cleanup runs after super.dismiss: the rotation is cleared and the timer is cancelled and
     * nulled, so a later show runs no countdown unless a startCountdown method is called again.
     */
    public void dismiss() {
        super.dismiss();
        this.clearIconAnimation();
        this.cancelCountdown();
    }

    /**
     * Only builds the timer; it starts on the next show() through restartCountdown, and the call
     * is ignored while a timer already exists. Example: startCountdown(10000, 1000) followed by
     * show() dismisses the dialog about 10 s later.
     */
    public void startCountdown(int millisInFuture, int interval) {
        if (this.timer == null) {
            this.timer = new CountDownTimer(millisInFuture, interval) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    LoadingDialog3.this.dismiss();
                }
            };
        }

    }

    /**
     * Works like startCountdown but forwards each tick and the finish to countdownListener, which
     * must be non-null; onFinish2 runs before dismiss.
     */
    public void startCountdownWithCallback(int millisInFuture, int interval, final CountdownListener countdownListener) {
        if (this.timer == null) {
            this.timer = new CountDownTimer(millisInFuture, interval) {
                public void onTick(long millisUntilFinished) {
                    countdownListener.onTick2( millisUntilFinished );
                }

                public void onFinish() {
                    countdownListener.onFinish2();
                    LoadingDialog3.this.dismiss();
                }
            };
        }

    }

    public void setMessage(String text, int color) {
        this.message = text;
        this.messageColor = color;
    }

    public void setIconResource(int resId) {
        this.iconResource = resId;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setIconVisible(boolean visible) {
        this.iconVisible = visible;
    }

    public void restartCountdown() {
        // Cancelling before starting makes each show restart the full duration instead of
        // continuing the old count.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.start();
        }

    }

    public void cancelCountdown() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Only the content view, the outside-touch rule and the default icon are set here; the
        // stored styling is applied in show().
        this.setContentView(com.galsaza.AudioPro.R.layout.dlg_setting_account);
        if (persistent) {
            this.setCanceledOnTouchOutside(false);
        } else {
            this.setCanceledOnTouchOutside(true);
        }

        this.bindViews();
        this.initExtras();
        this.initIcon();
    }

    /**
     * The back key is consumed whatever the persistent setting is.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown( keyCode, event );
        }

    }

    public void show() {
        // The first super.show() runs onCreate, so the views that applyStyle and startRotation use
        // exist only after this call.
        super.show();
        this.applyStyle();
        if (this.animated) {
            this.startRotation();
        }

        this.restartCountdown();
    }

    /**
     * Receives the countdown events; onFinish2 runs before the dialog dismisses itself.
     */
    public abstract static class CountdownListener {
        public abstract void onTick2(long millisUntilFinished);

        public abstract void onFinish2();
    }
}
