// Stand-in for the swipe-back library that the app carries under a renamed package, which no registry serves: only
// the members this app calls. Attached to an activity, it holds the activity's content; a drag from the left edge
// moves the content to the right, and letting go past a third of the width finishes the activity.
package com.swipebackcontroller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    /** States given to the listeners: idle, dragging, settling. */
    public static final int STATE_IDLE = 0, STATE_DRAGGING = 1, STATE_SETTLING = 2;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int state);

        void onScrollOverThreshold();
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View content;
    private boolean dragging, overThreshold;
    private float downX;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Puts this layout between the activity's window and its content. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    private float edge() {
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() < edge()) {
            downX = ev.getX();
            dragging = true;
            overThreshold = false;
            for (SwipeListener l : listeners) l.onEdgeTouch(STATE_DRAGGING);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return super.onTouchEvent(ev);
        float x = Math.max(0, ev.getX() - downX);
        float percent = x / Math.max(1, getWidth());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(x);
                for (SwipeListener l : listeners) l.onScrollStateChange(STATE_DRAGGING, percent);
                if (percent > 1 / 3f && !overThreshold) {
                    overThreshold = true;
                    for (SwipeListener l : listeners) l.onScrollOverThreshold();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                final boolean finish = ev.getActionMasked() == MotionEvent.ACTION_UP && percent > 1 / 3f;
                for (SwipeListener l : listeners) l.onScrollStateChange(STATE_SETTLING, percent);
                content.animate().translationX(finish ? getWidth() : 0).withEndAction(() -> {
                    if (finish) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    } else {
                        for (SwipeListener l : listeners) l.onScrollStateChange(STATE_IDLE, 0);
                    }
                }).start();
                break;
            default:
                break;
        }
        return true;
    }
}
