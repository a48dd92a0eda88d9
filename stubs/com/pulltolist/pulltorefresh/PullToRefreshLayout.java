// Stand-in for the pull-to-refresh layout library that the app carries under a renamed package, which no registry
// serves: only the members this app calls. Dragging the content view (a ui.pull.PullCheck, or any scrolling view)
// down at its top or up at its end shows a progress bar and calls onRefresh / onLoadMore, until the matching
// refreshCompleted() / loadmoreCompleted().
package com.pulltolist.pulltorefresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ui.pull.PullCheck;

public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private final int touchSlop;
    private final float density;
    private ProgressBar header, footer;
    private OnRefreshListener listener;
    private float downY;
    private int pulling; // 1 down at the top, -1 up at the end, 0 none
    // the state indicators' colours and backgrounds (the refresh one at the top, the load-more one at the end)
    private Integer refreshColor, loadColor;
    private Drawable refreshBackground, loadBackground;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshCompleted() {
        if (header != null) header.setVisibility(GONE);
    }

    public void loadmoreCompleted() {
        if (footer != null) footer.setVisibility(GONE);
    }

    public void setRefreshStateTextViewColor(int color) {
        refreshColor = color;
    }

    public void setLoadStateTextViewColor(int color) {
        loadColor = color;
    }

    public void setRefreshingViewBackground(Drawable background) {
        refreshBackground = background;
    }

    public void setLoadmoreViewBackground(Drawable background) {
        loadBackground = background;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    private boolean busy() {
        return header != null && header.getVisibility() == VISIBLE || footer != null && footer.getVisibility() == VISIBLE;
    }

    private boolean canPull(View content, int direction) {
        if (content == null || busy()) return false;
        if (content instanceof PullCheck) {
            return direction > 0 ? ((PullCheck) content).canPullDown() : ((PullCheck) content).canPullUp();
        }
        return !content.canScrollVertically(-direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            int direction = dy > touchSlop ? 1 : dy < -touchSlop ? -1 : 0;
            if (direction != 0 && canPull(content(), direction)) {
                pulling = direction;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (pulling == 0 || content == null) return super.onTouchEvent(ev);
        float offset = (ev.getY() - downY) / 2;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            content.setTranslationY(pulling > 0 ? Math.max(0, offset) : Math.min(0, offset));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            content.animate().translationY(0).start();
            if (action == MotionEvent.ACTION_UP && Math.abs(offset) > 64 * density && listener != null) {
                if (pulling > 0) {
                    header = show(header, Gravity.TOP | Gravity.CENTER_HORIZONTAL, refreshColor, refreshBackground);
                    listener.onRefresh(this);
                } else {
                    footer = show(footer, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, loadColor, loadBackground);
                    listener.onLoadMore(this);
                }
            }
            pulling = 0;
        }
        return true;
    }

    private ProgressBar show(ProgressBar bar, int gravity, Integer color, Drawable background) {
        if (bar == null) {
            bar = new ProgressBar(getContext());
            int size = (int) (40 * density);
            addView(bar, new LayoutParams(size, size, gravity));
        }
        if (color != null) bar.setIndeterminateTintList(ColorStateList.valueOf(color));
        if (background != null) bar.setBackground(background);
        bar.setVisibility(VISIBLE);
        bar.bringToFront();
        return bar;
    }
}
