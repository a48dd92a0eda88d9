/*
 * Shows a consent dialog whose agreement text has two tappable titles, each of which opens
 * ContainerActivity, and whose cancel and confirm buttons are forwarded to listeners set by the
 * caller. onCreate runs on the first show(): it inflates the layout, builds the spanned text and
 * binds the buttons. The dialog never dismisses itself on either button.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ClickableSpanHelper;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import app.resources3.ViewUtils;
import config.ThemeColors;

public class PrivacyPolicyDialog extends Dialog {

    private Resources resources = null;
    /**
     * Kept from the constructor to start ContainerActivity when a title is tapped.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
        setContentView(getLayoutId());
        initViews();
        bindClickListeners();
    }

    public PrivacyPolicyDialog(Context context, int themeStyle) {
        super(context, themeStyle);
        this.context = context;
    }

    private void initViews() {
        infoText = findViewById(R.id.tv_info);
        infoText.getPaint().setAntiAlias(true);
        // 初始化按钮
        cancelButton = findViewById(R.id.vcancel);
        confirmButton = findViewById(R.id.vconfirm);
        // Plain text first; it is replaced below by a spanned version of the same string.
        infoText.setText("请你务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，包括但不限于：为了向你提供即时通许、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在\"设置\"中查看、变更、删除个人信息并管理你的授权。\n" +
                " 你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务。");
        ClickableSpanHelper spanHelper = new ClickableSpanHelper();
        spanHelper.setText("请你务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，包括但不限于：为了向你提供即时通许、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在\"设置\"中查看、变更、删除个人信息并管理你的授权。\n" +
                " 你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务。");
        // The two bracketed titles become the clickable parts, coloured with the theme accent.
        spanHelper.setTexts(new String[]{"《服务协议》", "《隐私政策》"},  ThemeColors.accentColor);
        spanHelper.setTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_16));
        spanHelper.setUnderline(false);
        // The index passed to the callback tells which title was tapped and is sent as the pos
        // extra, together with a fixed FRAGMENT_TAG extra.
        spanHelper.applyMultiSpans(index -> {
              Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("pos",index);
                intent.putExtra("FRAGMENT_TAG","privacy_details");
                context.startActivity(intent);
        });
        ViewUtils.setSpannableText(infoText, spanHelper.getSpannable(),Typeface.BOLD);

        // LinkMovementMethod is needed for clickable spans to receive taps, and the transparent
        // highlight hides the tint a pressed span would otherwise show.
        infoText.setHighlightColor(Color.TRANSPARENT);
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                // The button itself is passed, the same view the lambda receives.
                confirmListener.onClick(confirmButton);
            }
        });

        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(cancelButton);
            }
        });
    }

    private int getLayoutId() {
        return R.layout.layout_dlg_privacy;
    }

    /**
     * Public view fields, null until onCreate binds them.
     */
    public TextView infoText;
    public Button cancelButton;
    public Button confirmButton;

    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }


}
