// Stand-in for the bubble-view library (com.cpiz.android.bubbleview), which no registry serves: only the members
// this app calls. A popup holding a bubble view; showArrowTo(anchor, pos, dx, dy) shows it beside the anchor as pos
// says, with its arrow at the anchor, and it closes itself after the setCancelOnLater delay.
package com.cpiz.android.bubbleview;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {
    private final BubbleTextView bubble;
    private long cancelDelay;
    private final Runnable dismiss = this::dismiss;

    public BubblePopupWindow(View contentView, BubbleTextView bubble) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bubble = bubble;
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /** Milliseconds after showing before the popup closes itself; 0: it stays. */
    public void setCancelOnLater(long millis) {
        cancelDelay = millis;
    }

    public void showArrowTo(View anchor, RelativePos pos, int offsetX, int offsetY) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        int x = at[0] + (anchor.getWidth() - w) / 2 + offsetX;
        int y = at[1] + (pos.vertical == 1 ? anchor.getHeight() : pos.vertical == 2 ? -h : (anchor.getHeight() - h) / 2) + offsetY;
        if (bubble != null) bubble.setArrow(pos.vertical != 1, at[0] + anchor.getWidth() / 2f - x);
        showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
        if (cancelDelay > 0) {
            content.removeCallbacks(dismiss);
            content.postDelayed(dismiss, cancelDelay);
        }
    }
}
