// Stand-in for the swipe-row widget that the app carries under a renamed package (com.views.view), which no
// registry serves: only the members this app calls. The last child is the surface; the children before it lie
// behind it at the right edge and are uncovered by swiping the surface to the left.
package com.views.view.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean swipeEnabled = true, open, dragging;
    private float downX, downY, downTranslation;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public boolean isOpen() {
        return open;
    }

    /** Covers the buttons again, sliding or at once, and tells the listeners. */
    public void close(boolean smooth) {
        if (surface() != null) {
            if (smooth) surface().animate().translationX(0).start();
            else surface().setTranslationX(0);
        }
        if (open) {
            open = false;
            for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
        }
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int revealWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || surface() == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downTranslation = surface().getTranslationX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            dragging = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
            if (dragging) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return super.onTouchEvent(ev);
        float translation = Math.max(-revealWidth(), Math.min(0, downTranslation + ev.getX() - downX));
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            surface().setTranslationX(translation);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            boolean nowOpen = revealWidth() > 0 && translation < -revealWidth() / 2f;
            surface().animate().translationX(nowOpen ? -revealWidth() : 0).start();
            if (nowOpen != open) {
                open = nowOpen;
                for (SwipeListener l : new ArrayList<>(listeners)) {
                    if (open) l.onOpen(this);
                    else l.onClose(this);
                }
            }
        }
        return true;
    }
}
