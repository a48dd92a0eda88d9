/*
 * Inflates the search_adapter_head layout into this view and sets its recent-searches label. The
 * label gets a start margin of the width_16 dimension and text from a localized string. All three
 * constructors run the same setup, so the header looks the same however it is created.
 */
package com.galsaza.view.pagesmsccontent.mymusic.nas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsaza.AudioPro.R;

import v4.AppContext;

import app.resources3.ResourceUtils;

public class NASSearchHistoryHeaderView extends RelativeLayout {
    public NASSearchHistoryHeaderView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        TextView tvHistory = (TextView) View.inflate(context, R.layout.search_adapter_head, this).findViewById(R.id.search_history_recent_searches);
        if (tvHistory != null) {
            // The cast needs the label's parent in the layout to be a ConstraintLayout; any other
            // parent would throw ClassCastException here.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tvHistory.getLayoutParams();
            lp.setMarginStart(AppContext.resources.getDimensionPixelSize(R.dimen.width_16));
            tvHistory.setLayoutParams(lp);
            tvHistory.setText(ResourceUtils.getString("search_Recent_searches"));
        }
    }

    public NASSearchHistoryHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public NASSearchHistoryHeaderView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }
}
