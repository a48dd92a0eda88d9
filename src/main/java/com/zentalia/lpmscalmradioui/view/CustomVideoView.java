package com.zentalia.lpmscalmradioui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The play view's background video (the ElmeTec station's scene): it fills the space its parent
 * gives it instead of keeping the video's own size.
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
