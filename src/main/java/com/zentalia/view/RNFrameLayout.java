package com.zentalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root frame of the lpms pages; child fragments are placed in it.
 */
public class RNFrameLayout extends FrameLayout {
    public RNFrameLayout(Context context) {
        super(context);
    }

    public RNFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
