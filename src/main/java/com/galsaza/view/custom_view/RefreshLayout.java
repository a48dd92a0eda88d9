package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh box of the network lists: a SwipeRefreshLayout.
 */
public class RefreshLayout extends SwipeRefreshLayout {
	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
