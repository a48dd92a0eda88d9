/*
 * A RelativeLayout that builds its own content from the LayoutIds.createPlaylistView layout. Each
 * of the three standard view constructors calls init after super, so the content is there however
 * the view is created.
 */
package com.zentalia.lpmstidalui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zentalia.lpmsrecyclerview.LayoutIds;

public class TidalCreatePlaylistView extends RelativeLayout {
    public TidalCreatePlaylistView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates with this view as root, so the layout's views become its children; calling init
     * again adds a second copy.
     */
    public void init(Context context) {
        inflate(context, LayoutIds.createPlaylistView, this);
    }
    public TidalCreatePlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public TidalCreatePlaylistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
