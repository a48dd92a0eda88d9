package com.zentalia.lpmscalmradioui.view;

import android.content.Context;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

/**
 * The "Categories" title row above the sub-category tiles of a browse entry.
 */
public class ElmeTecCategoriesTitleView extends TextView {

    public ElmeTecCategoriesTitleView(Context context) {
        super(context);
        setText(R.string.ElmeTec_Categories);
    }
}
