/*
 * Inflates the search_history_header layout into itself from each constructor, so it works both
 * when created in code and from XML.
 */
package com.zentalia.lpmssoundcloudui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zentalia.lpmsrecyclerview.LayoutIds;

/**
 * soundCloud 本地搜索 历史记录 header view
 */
public class SoundCloudSearchHistoryHeaderView extends RelativeLayout {
    public SoundCloudSearchHistoryHeaderView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Public and called by every constructor; calling it again inflates the layout a second time
     * into this view.
     */
    public void init(Context context) {
        inflate(context, LayoutIds.search_history_header, this);
    }

    public SoundCloudSearchHistoryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SoundCloudSearchHistoryHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
