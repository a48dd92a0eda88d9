/*
 * A RelativeLayout that inflates LayoutIds.searchView into itself. Each of the three standard
 * constructors calls init after super.
 */
package com.zentalia.lpmstidalui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zentalia.lpmsrecyclerview.LayoutIds;

public class TidalSearchView extends RelativeLayout {

    public TidalSearchView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Uses this view as the inflate root, so the layout's views become its children. A repeated
     * call adds them again.
     */
    public void init(Context context) {
        inflate(context, LayoutIds.searchView, this);
    }

    public TidalSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TidalSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
