/*
 * Footer for the Deezer search history list: each of the three standard constructors inflates the
 * search_history_foot layout into this RelativeLayout, so the view works both when built in code
 * and when inflated from XML.
 */
package com.zentalia.lpmsdeezerui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentalia.lpmsrecyclerview.LayoutIds;

public class DeezerSearchHistoryFootView extends RelativeLayout {
    public DeezerSearchHistoryFootView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        View.inflate(context, LayoutIds.search_history_foot, this);
    }

    public DeezerSearchHistoryFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeezerSearchHistoryFootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
