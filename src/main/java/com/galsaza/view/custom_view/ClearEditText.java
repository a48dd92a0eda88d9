/*
 * Keeps the end compound drawable found at construction and puts it back in the end slot only
 * while the field holds text. A text watcher refreshes the icon on each change. Lifting a finger
 * over the icon's area at the right edge empties the text, and the same watcher then removes the
 * icon.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field whose end drawable (set in the layout, if any) shows only while there is text, and
 * clears the text when tapped.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of the relative drawables is the end slot. It is read once here, before
        // updateClearIcon can set that slot to null, so the drawable is not lost when the field
        // starts empty.
        clearDrawable = getCompoundDrawablesRelative()[2];
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawablesRelative();
        boolean show = clearDrawable != null && getText() != null && getText().length() > 0;
        // Slots 0, 1 and 3 (start, top, bottom) are passed back unchanged, so only the end slot
        // switches.
        setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        // The hit area runs from one icon width left of the right padding to the right edge: width
        // 400, right padding 20 and icon width 48 give x >= 332. The event is consumed, so
        // super.onTouchEvent does not run for it.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - end.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
