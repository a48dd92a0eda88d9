/*
 * Builds a styled alert dialog with a title, a message and either one button or a cancel/option
 * pair, and sends button taps to a listener or a callback. Style choices are kept in resource-id
 * fields. onCreate runs on the first show(): it inflates the layout, binds the views, adjusts bold
 * flags by dialog type and then applies every field in applyStyles. Views are bound only in
 * onCreate, so the public setters that touch views must run after show(), and what they set
 * overrides those styles. Explicit colours kept in cancelTextColorValue and optionTextColorValue
 * survive a later applyStyles; otherwise the resource ids are used.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

public class MessageDialog extends Dialog {

    /**
     * Taken from the application rather than the dialog's context, and only in onCreate; it stays
     * null until then, so applyStyles cannot run earlier.
     */
    private Resources resources = null;
    @DrawableRes
    private int dialogBackground = R.drawable.dialog_message;
    @ColorRes
    private int titleColor = R.color.black;
    @DimenRes
    private int titleSize = R.dimen.font_20;
    private boolean titleBold = true;
    @ColorRes
    private int messageColor = R.color.black;
    @DimenRes
    private int messageSize = R.dimen.font_16;
    private boolean messageBold = false;
    @ColorRes
    private int singleTextColor = R.color.blue;
    @DimenRes
    private int singleTextSize = R.dimen.font_20;
    private boolean singleBold = true;
    @DrawableRes
    private int singleBackground = R.drawable.iheart_button_5_select;
    @ColorRes
    private int cancelTextColor = R.color.blue;
    /**
     * When non-null, an ARGB colour that applyStyles uses in place of cancelTextColor; only
     * setCancelButtonTextWithColor sets it.
     */
    private Integer cancelTextColorValue = null;
    @DimenRes
    private int cancelTextSize = R.dimen.font_20;
    private boolean cancelBold = true;
    @DrawableRes
    private int cancelBackground = R.drawable.iheart_button_6_select;
    @ColorRes
    private int optionTextColor = R.color.blue;
    /**
     * When non-null, an ARGB colour that applyStyles uses in place of optionTextColor; only
     * setOptionTextWithColor sets it.
     */
    private Integer optionTextColorValue = null;
    @DimenRes
    private int optionTextSize = R.dimen.font_20;
    private boolean optionBold = true;
    @DrawableRes
    private int optionBackground = R.drawable.iheart_button_7_select;
    /**
     * 1 keeps the default weights, 2 is changed in applyDialogType, and any other value also keeps
     * the defaults.
     */
    private int dialogType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
        setContentView(getLayoutId());
        findViews();
        setClickListeners();
        // Must run before applyStyles, because it only changes bold flags that applyStyles then
        // reads.
        applyDialogType();
        applyStyles();
    }

    /**
     * Uses dialog type 1, the default styling.
     */
    public MessageDialog(Context context, int themeStyle) {
        super(context, themeStyle);
        this.dialogType = 1;
    }

    public MessageDialog(Context context, int dialogType, int themeStyle) {
        super(context, themeStyle);
        this.dialogType = dialogType;
    }

    private void findViews() {
        titleView = findViewById(com.youth.banner.R.id.title);
        messageView = findViewById(R.id.message);
        singleButton = findViewById(R.id.btn_message_dlg);
        buttonContainer = findViewById(R.id.layout_two_btn);
        cancelButton = findViewById(R.id.vcancel);
        optionButton = findViewById(R.id.voption);
        firstDivider = findViewById(R.id.vline1);
        secondDivider = findViewById(R.id.vline2);
        splitLine = findViewById(R.id.split);
        contentLayout = findViewById(R.id.linearLayout1);

        // Clears any text the layout supplies, so an unset title or message shows empty.
        titleView.setText("");
        messageView.setText("");
    }

    /**
     * Each handler only notifies and none of them dismisses the dialog, so the listener or
     * callback has to close it.
     */
    private void setClickListeners() {
        // 单按钮点击
        singleButton.setOnClickListener(v -> {
            if (messageClickListener != null) {
                messageClickListener.onClick(v);
            }
        });

        // 取消按钮点击
        cancelButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancelClick();
            }
        });

        // 确定按钮点击
        optionButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onOptionClick();
            }
        });
    }

    private void applyDialogType() {
        if (dialogType == 1) {
            return;
        }
        if (dialogType == 2) {
            // Example: type 2 draws the option button in regular weight and the message in bold.
            optionBold = false;
            messageBold = true;
        }
    }

    private void applyStyles() {
        // 背景
        getWindow().setBackgroundDrawableResource(dialogBackground);
        contentLayout.setBackgroundResource(dialogBackground);
        // 标题文字
        titleView.setTextColor(resources.getColor(titleColor));
        // getDimensionPixelSize already returns pixels, so the size is set in PX units to avoid
        // scaling it again as sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(titleSize));
        titleView.getPaint().setFakeBoldText(titleBold);
        // 内容文字
        messageView.setTextColor(resources.getColor(messageColor));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(messageSize));
        messageView.getPaint().setFakeBoldText(messageBold);
        // 单按钮
        singleButton.setTextColor(resources.getColor(singleTextColor));
        singleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(singleTextSize));
        singleButton.getPaint().setFakeBoldText(singleBold);
        singleButton.setBackgroundResource(singleBackground);
        // 取消按钮
        cancelButton.setTextColor(cancelTextColorValue != null ? cancelTextColorValue : resources.getColor(cancelTextColor));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,  resources.getDimensionPixelSize(cancelTextSize));
        cancelButton.getPaint().setFakeBoldText(cancelBold);
        cancelButton.setBackgroundResource(cancelBackground);
        // 确定按钮
        optionButton.setTextColor(optionTextColorValue != null ? optionTextColorValue : resources.getColor(optionTextColor));
        optionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(optionTextSize));
        optionButton.getPaint().setFakeBoldText(optionBold);
        optionButton.setBackgroundResource(optionBackground);
    }

    /**
     * 设置按钮背景和对话框背景：1 使用 dlg_msg_bg，其它使用 dialog_message
     */
    public void setThemeVariant(int themeVariant) {
        if(themeVariant == 1){
            cancelBackground = R.drawable.dlg_msg_bg;
            dialogBackground = R.drawable.dlg_msg_bg;
            optionBackground = R.drawable.dlg_msg_bg;
        }else{
            cancelBackground = R.drawable.dialog_message;
            dialogBackground = R.drawable.dialog_message;
            optionBackground = R.drawable.dialog_message;
        }

        // Re-applies every style, so onCreate must already have run. It also resets any colour or
        // size set directly on a view with no backing field, for example by setTitleColor or
        // setMessageTextSize.
        applyStyles();
    }

    private int getLayoutId() {
        return R.layout.message_dialog_layout;
    }

    /**
     * true shows the cancel/option row and hides the single button, and false does the reverse;
     * both hide with GONE, so the hidden part takes no space.
     */
    public void setTwoButtonMode(boolean twoButtons) {
        if (twoButtons) {
            buttonContainer.setVisibility(View.VISIBLE);
            singleButton.setVisibility(View.GONE);
        } else {
            buttonContainer.setVisibility(View.GONE);
            singleButton.setVisibility(View.VISIBLE);
        }
    }

    public void setMessageText(String message) {
        if (!StringUtils.isBlank(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            // A blank message is made INVISIBLE, which keeps its space in the layout; a blank
            // title is removed with GONE instead.
            messageView.setVisibility(View.INVISIBLE);
        }
    }

    public void setTitleText(String title) {
        if (!StringUtils.isBlank(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            // Also makes the title visible, even if setTitleText hid it because it was blank.
            titleView.setVisibility(View.VISIBLE);
            titleView.setTextColor(color);
        }
    }

    public void setSingleButtonBackground(int bgResId) {
        // Ids of zero or below are ignored and the current background stays.
        if (singleButton != null && bgResId > 0) {
            singleButton.setBackgroundResource(bgResId);
        }
    }

    public void setButtonBackgrounds(@DrawableRes int cnelBgResId, @DrawableRes int optionBgResId) {
        // Both ids are stored even when they are not positive, but only positive ones are applied
        // now.
        this.cancelBackground = cnelBgResId;
        this.optionBackground = optionBgResId;
        if (cancelBackground > 0 && this.cancelButton != null) {
            cancelButton.setBackgroundResource(cancelBackground);
        }

        if (optionBackground > 0 && this.optionButton != null) {
            optionButton.setBackgroundResource(optionBackground);
        }
    }

    public void setSingleButtonText(String text) {
        if (singleButton != null && !StringUtils.isBlank(text)) {
            singleButton.setText(text);
        }
        // Black is set whether or not the text changed.
        singleButton.setTextColor(Color.BLACK);
    }

    public void setSingleButtonTextWithColor(String text, @ColorInt int color) {
        if (singleButton != null && !StringUtils.isBlank(text)) {
            singleButton.setText(text);
            singleButton.setTextColor(color);
        }
    }

    public void setMessageTextColor(@ColorInt int color) {
        // The colour goes straight to the view and is not stored, so a later applyStyles restores
        // messageColor; setMessageColor has the same effect.
        messageView.setTextColor(color);
    }

    public void setMessageColor(@ColorInt int color) {
        messageView.setTextColor(color);
    }

    public void setMessageGravity(int gravity) {
        if (messageView != null) {
            messageView.setGravity(gravity);
        }
    }

    public void setMessageTextSize(int sizePx) {
        if (messageView != null) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        }
    }

    public void setTitleSize(int sizePx) {
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        }
    }

    public void setCancelButtonText(String cancelText) {
        // Unlike the WithColor variant, an empty text is applied as it is and the button stays
        // visible. Black is not stored, so applyStyles would bring back the resource colour.
        cancelButton.setText(cancelText);
        cancelButton.setTextColor(Color.BLACK);
    }

    public void setCancelButtonTextWithColor(String cancelText, int color) {
        // Null or empty text hides the cancel button. Otherwise the colour is also stored, so it
        // survives applyStyles.
        if (TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelText);
            cancelTextColorValue = color;
            cancelButton.setTextColor(color);
        }
    }

    public void setOptionText(String optionText) {
        // Null or empty text hides the option button; the black set here is not stored.
        if (TextUtils.isEmpty(optionText)) {
            optionButton.setVisibility(View.GONE);
        } else {
            optionButton.setText(optionText);
            optionButton.setTextColor(Color.BLACK);
        }
    }

    public void setOptionTextWithColor(String optionText, int color) {
        if (TextUtils.isEmpty(optionText)) {
            optionButton.setVisibility(View.GONE);
        } else {
            optionButton.setText(optionText);
            this.optionTextColorValue = color;
            optionButton.setTextColor(color);
        }
    }

    public void setDialogBackground(int bgResId) {
        // Stored so that a later applyStyles keeps it, and applied to both the window and the
        // content layout. The content layout exists only after onCreate.
        dialogBackground = bgResId;
        getWindow().setBackgroundDrawableResource(bgResId);
        contentLayout.setBackgroundResource(bgResId);
    }

    /**
     * Public view fields, null until onCreate binds them.
     */
    public TextView titleView;
    public TextView messageView;
    public Button singleButton;
    private LinearLayout buttonContainer;
    public Button cancelButton;
    public Button optionButton;
    private View firstDivider;
    private View secondDivider;
    private View splitLine;
    private LinearLayout contentLayout;
    private MessageDialogCallback callback;
    private View.OnClickListener messageClickListener;

    public void setCallback(MessageDialogCallback callback) {
        this.callback = callback;
    }

    public void setMessageClickListener(View.OnClickListener messageClickListener) {
        this.messageClickListener = messageClickListener;
    }

    /**
     * Used in two-button mode, where each of the option and cancel taps calls one of these
     * methods.
     */
    public interface MessageDialogCallback {
        void onOptionClick();

        void onCancelClick();
    }
}
