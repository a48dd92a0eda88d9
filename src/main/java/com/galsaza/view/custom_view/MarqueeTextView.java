/*
 * Every constructor ends in the three-argument one, which sets one line, marquee ellipsizing and
 * an endless repeat. The view reports itself as always focused, so the marquee runs.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line TextView whose text scrolls when too long, without needing the focus.
 */
public class MarqueeTextView extends AppCompatTextView {
	public MarqueeTextView(Context context) {
		this(context, null);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without end.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// TextView runs a marquee only for a focused or selected view, so answering true starts it
		// without taking focus.
		return true;
	}
}
