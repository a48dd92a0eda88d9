/*
 * Inflates the search_adapter_foot layout into this view and sets the clear button's text from a
 * localized string resource. Each of the three constructors runs the same setup.
 */
package com.galsaza.view.pagesmsccontent.mymusic.nas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galsaza.AudioPro.R;

import app.resources3.ResourceUtils;

public class NASSearchHistoryFootView extends RelativeLayout {
    public NASSearchHistoryFootView(Context context) {
        super(context);
        init(context);
    }

    /**
     * If the inflated layout has no bt_clear button, the text is left unset and no error is
     * raised.
     */
    public void init(Context context) {
        View view = View.inflate(context, R.layout.search_adapter_foot, this);
        Button btClear = view.findViewById(R.id.bt_clear);
        if (btClear != null) {
            btClear.setText(ResourceUtils.getString("search_Clear_recent_searches"));
        }
    }

    public NASSearchHistoryFootView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public NASSearchHistoryFootView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }
}
