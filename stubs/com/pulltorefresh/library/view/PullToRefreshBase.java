// Stand-in for the pull-to-refresh widget library that the app carries under a renamed package, which no registry
// serves: only the members this app calls. The wrapped view scrolls as usual; dragging it past its start or end
// shows a progress bar and calls the refresh listener, until onRefreshComplete().
package com.pulltorefresh.library.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshBase refreshView);
    }

    public interface OnRefreshListener2 {
        void onPullDownToRefresh(PullToRefreshBase refreshView);

        void onPullUpToRefresh(PullToRefreshBase refreshView);
    }

    /** Sets the look of the loading rows at the start and/or end. */
    public class LoadingLayoutProxy {
        private final boolean start, end;

        LoadingLayoutProxy(boolean start, boolean end) {
            this.start = start;
            this.end = end;
        }

        public void setLoadingTextColor(ColorStateList color) {
            if (start) startRow.label.setTextColor(color);
            if (end) endRow.label.setTextColor(color);
        }

        public void setLoadingTextSize(float sp) {
            if (start) startRow.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            if (end) endRow.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    private class LoadingRow extends LinearLayout {
        final TextView label;

        LoadingRow(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
            label = new TextView(context);
            label.setText(R.string.ptr_refreshing);
            label.setPadding(pad, 0, 0, 0);
            addView(label);
            setVisibility(GONE);
        }
    }

    private final T refreshableView;
    private final LoadingRow startRow, endRow;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean justScrolling;
    private boolean refreshing;
    private OnRefreshListener onRefreshListener;
    private OnRefreshListener2 onRefreshListener2;
    private float downY;
    private int pulling; // 1 from start, -1 from end, 0 none
    private boolean built;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        startRow = new LoadingRow(context);
        endRow = new LoadingRow(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(startRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        built = true;
    }

    /** Children given in the layout file go into the wrapped view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (built) ((ViewGroup) refreshableView).addView(child, index, params);
        else super.addView(child, index, params);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /** true: pulling only moves the content, it starts no refresh. */
    public void setJustScrolling(boolean justScrolling) {
        this.justScrolling = justScrolling;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Both listener kinds are kept here, and the single-method one wins in startRefresh; the
     * library clears the other kind whenever one is set.
     */
    public void setOnRefreshListener(OnRefreshListener2 listener) {
        onRefreshListener2 = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return new LoadingLayoutProxy(true, true);
    }

    public LoadingLayoutProxy getLoadingLayoutProxy(boolean start, boolean end) {
        return new LoadingLayoutProxy(start, end);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        startRow.setVisibility(GONE);
        endRow.setVisibility(GONE);
    }

    private boolean canPull(int direction) {
        if (refreshing || mode == Mode.DISABLED) return false;
        if (direction > 0 && mode == Mode.PULL_FROM_END || direction < 0 && mode == Mode.PULL_FROM_START) return false;
        return !refreshableView.canScrollVertically(-direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            int direction = dy > touchSlop ? 1 : dy < -touchSlop ? -1 : 0;
            if (direction != 0 && canPull(direction)) {
                pulling = direction;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pulling == 0) return super.onTouchEvent(ev);
        float offset = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // While dragging, this stub only moves the content; the library reveals its
                // loading layout with pull and release labels as it is pulled.
                refreshableView.setTranslationY(pulling > 0 ? Math.max(0, offset) : Math.min(0, offset));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refreshableView.animate().translationY(0).start();
                boolean far = Math.abs(offset) > 64 * getResources().getDisplayMetrics().density;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && far && !justScrolling) startRefresh(pulling > 0);
                pulling = 0;
                return true;
            default:
                return true;
        }
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        (fromStart ? startRow : endRow).setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) onRefreshListener2.onPullDownToRefresh(this);
            else onRefreshListener2.onPullUpToRefresh(this);
        } else {
            // With no listener the refresh ends at once in this stub, while the library stays
            // refreshing until onRefreshComplete is called.
            onRefreshComplete();
        }
    }
}
