/*
 * A RelativeLayout that fills itself from the LayoutIds.myMusicTracksHeadView layout. Code and XML
 * construction both work, because every constructor calls init right after super.
 */
package com.zentalia.lpmstidalui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zentalia.lpmsrecyclerview.LayoutIds;

public class TidalMyMusicTracksHeadView extends RelativeLayout {
    public TidalMyMusicTracksHeadView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Passes this view as root to inflate, so the inflated views are attached as its children.
     * Each further call appends another copy.
     */
    public void init(Context context) {
        inflate(context, LayoutIds.myMusicTracksHeadView, this);
    }
    public TidalMyMusicTracksHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public TidalMyMusicTracksHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
