package com.zentalia.view;

import android.content.Context;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

/** The title row above a search page's list of recent searches. */
public class LPMSSearchHistoryHeaderView extends TextView {

    public LPMSSearchHistoryHeaderView(Context context) {
        super(context);
        setText(R.string.search_history_title);
    }
}
