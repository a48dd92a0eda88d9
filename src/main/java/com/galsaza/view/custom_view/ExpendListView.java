package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures its full height, so all rows show when it sits inside a ScrollView
 * or another list.
 */
public class ExpendListView extends ListView {
	public ExpendListView(Context context) {
		super(context);
	}

	public ExpendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpendListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
