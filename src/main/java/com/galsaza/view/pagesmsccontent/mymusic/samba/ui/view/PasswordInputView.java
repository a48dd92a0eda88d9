/*
 * Builds a one-field LinearLayout in code, with no layout XML: a masked EditText filling the row's
 * width. Callers read the typed value through keyword().
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A password field: keyInput holds the masked text, keyword() returns it.
 */
public class PasswordInputView extends LinearLayout {
    public final EditText keyInput;

    public PasswordInputView(Context context) {
        // The constructor for code use passes null attributes to the full one.
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyInput = new EditText(context);
        // The password variation only masks when combined with the text class, so both flags are
        // needed.
        keyInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(keyInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String keyword() {
        // Returns a new String on each call; with nothing typed it is "".
        return keyInput.getText().toString();
    }
}
