// Stand-in for the widget library that the app carries under a renamed package (com.views.view), which no registry
// serves: only the members this app calls. The first child is the main content, the second a panel that lies at
// the bottom (panelHeight of it showing) and slides up over the content when expanded or dragged up.
package com.views.view.slideuplayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingUpPanelLayout extends FrameLayout {

    public static class PanelSlideListener {
        public void onPanelSlide(View panel, float slideOffset) {
        }

        public void onPanelExpanded(View panel) {
        }

        public void onPanelCollapsed(View panel) {
        }
    }

    private final int touchSlop;
    private PanelSlideListener listener;
    private int panelHeight;
    private float offset; // 0 collapsed, 1 expanded
    private float downY, downOffset;
    private boolean dragging;
    private ValueAnimator animator;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelHeight(int panelHeight) {
        this.panelHeight = panelHeight;
        applyOffset();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void expandPanel() {
        slideTo(1f);
    }

    public void collapsePanel() {
        slideTo(0f);
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private float range() {
        return Math.max(1, getHeight() - panelHeight);
    }

    private void applyOffset() {
        View panel = panel();
        if (panel == null) return;
        panel.setTranslationY((1 - offset) * range());
        if (listener != null) listener.onPanelSlide(panel, offset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    private void slideTo(final float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            applyOffset();
            if (a.getAnimatedFraction() == 1f && listener != null) {
                if (target == 1f) listener.onPanelExpanded(panel());
                else listener.onPanelCollapsed(panel());
            }
        });
        animator.start();
    }

    private boolean onPanel(MotionEvent ev) {
        View panel = panel();
        return panel != null && ev.getY() >= panel.getTop() + panel.getTranslationY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            downOffset = offset;
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dy = ev.getY() - downY;
            // Up-drags on the collapsed panel and down-drags on the open panel move it.
            dragging = onPanel(ev) && Math.abs(dy) > touchSlop && (dy < 0 ? offset < 1f : offset > 0f);
            if (dragging && dy > 0) dragging = !panel().canScrollVertically(-1);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            offset = Math.max(0f, Math.min(1f, downOffset - (ev.getY() - downY) / range()));
            applyOffset();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            slideTo(offset > 0.5f ? 1f : 0f);
        }
        return true;
    }
}
