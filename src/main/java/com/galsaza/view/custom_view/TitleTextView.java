package com.galsaza.view.custom_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The title of a page: one line, cut with an ellipsis when too long.
 */
public class TitleTextView extends AppCompatTextView {
	public TitleTextView(Context context) {
		this(context, null);
	}

	public TitleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
