/*
 * Shows a looping spinner with a short message in a transparent, centred window. Two global flags
 * change how it looks: fullScreenLoading blanks the message and stretches the window over the
 * screen once it is shown, and themedLoading recolours the root layout and the message text from
 * ThemeColors. The dialog dismisses itself when it is stopped while still showing.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;

public class LoadingDialog4 extends Dialog {
    ImageView spinnerView;
    TextView messageView;

    private boolean backgroundApplied = false;

    public LoadingDialog4(Context context) {
        super(context);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_loading_prog, null);
        setContentView(view);
        messageView = view.findViewById(R.id.vtitle);
        messageView.setText(ResourceUtils.getString("content_Please_wait"));
        spinnerView = view.findViewById(R.id.vimg);
        // The spinner's background must be an AnimationDrawable or this cast throws. Setting
        // one-shot to false makes the frames repeat instead of stopping on the last one.
        AnimationDrawable spinnerAnimation = (AnimationDrawable) spinnerView.getBackground();
        spinnerAnimation.setOneShot(false);
        spinnerAnimation.start();
    }

    public LoadingDialog4 setMessage(String msg) {
        // In full-screen mode any message is replaced by an empty string. Otherwise an empty or
        // null message hides the text view entirely instead of leaving a blank line.
        if (AppConfig.fullScreenLoading) {
            messageView.setText("");
        } else if (!TextUtils.isEmpty(msg)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(msg);
        } else {
            messageView.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The isShowing check means dismiss is only called on a dialog that is still up.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show(), so the full-screen size replaces the size the window was
        // first shown with.
        if (AppConfig.fullScreenLoading) {
            android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
        }
        // backgroundApplied guards this recolouring. The root layout and message view are
        // null-checked, so a layout without the root id still shows.
        if (AppConfig.themedLoading && !backgroundApplied) {
            RelativeLayout rootLayout = findViewById(R.id.root_layout);
            if (rootLayout != null) {
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            if (messageView != null) {
                messageView.setTextColor(ThemeColors.titleTextColor);
            }
        }
    }
}
