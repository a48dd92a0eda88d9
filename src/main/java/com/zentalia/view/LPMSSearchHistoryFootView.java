package com.zentalia.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

/** The row below a search page's recent searches; the page clears its history when it is tapped. */
public class LPMSSearchHistoryFootView extends TextView {

    public LPMSSearchHistoryFootView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.search_history_clear);
        setClickable(true);
    }
}
