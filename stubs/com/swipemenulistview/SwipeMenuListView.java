// Stand-in for the swipe-menu list library that the app carries under a renamed package, which no registry serves:
// only the members this app calls. Swiping a row to the left uncovers the buttons the SwipeMenuCreator made; a tap
// on one calls OnMenuItemClickListener, a tap elsewhere closes the menu. OnSwipeListener hears a swipe start and
// end, OnMenuStateChangeListener a menu open and close.
package com.swipemenulistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private SwipeMenuCreator creator;
    private OnMenuItemClickListener itemClickListener;
    private OnSwipeListener swipeListener;
    private OnMenuStateChangeListener stateListener;
    private SwipeMenu menu;
    private int position = INVALID_POSITION; // row whose menu is moving or open
    private boolean swiping, open;
    private float downX, downY, offset;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        stateListener = listener;
    }

    private View row() {
        return position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
    }

    private boolean canSwipe(int pos) {
        ListAdapter adapter = getAdapter();
        if (creator == null || pos == INVALID_POSITION) return false;
        return !(adapter instanceof SwipeMenuAdapter) || ((SwipeMenuAdapter) adapter).isSwipeEnabled(pos);
    }

    private void setOffset(float value) {
        offset = value;
        View row = row();
        if (row != null) row.setTranslationX(offset);
        invalidate();
    }

    private void close() {
        setOffset(0);
        if (open && stateListener != null) stateListener.onMenuClose(position);
        open = false;
        position = INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            if (open) return true;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping) {
            int pos = pointToPosition((int) downX, (int) downY);
            float dx = ev.getX() - downX;
            if (dx < -touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && canSwipe(pos)) {
                swiping = true;
                position = pos;
                menu = new SwipeMenu();
                creator.create(menu);
                if (swipeListener != null) swipeListener.onSwipeStart(position);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (open && !swiping) {
            if (action == MotionEvent.ACTION_UP) {
                View row = row();
                int index = row == null ? -1 : menuIndexAt(row, ev.getX(), ev.getY());
                int pos = position;
                SwipeMenu tapped = menu;
                if (index < 0 || itemClickListener == null || !itemClickListener.onMenuItemClick(pos, tapped, index)) close();
            }
            return true;
        }
        if (!swiping) return super.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_MOVE) {
            // The row follows the finger here and, on release, jumps straight to open or shut,
            // while the library slides the menu there with a scroller animation. A quick fling
            // does not open the menu here; only letting go past half the menu width does.
            setOffset(Math.max(-menu.width(), Math.min(0, ev.getX() - downX)));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            if (swipeListener != null) swipeListener.onSwipeEnd(position);
            if (offset < -menu.width() / 2f) {
                setOffset(-menu.width());
                open = true;
                if (stateListener != null) stateListener.onMenuOpen(position);
            } else {
                close();
            }
        }
        return true;
    }

    private int menuIndexAt(View row, float x, float y) {
        if (y < row.getTop() || y > row.getBottom()) return -1;
        float left = row.getRight() + offset;
        for (int i = 0; i < menu.items.size(); i++) {
            float right = left + menu.items.get(i).width;
            if (x >= left && x < right) return i;
            left = right;
        }
        return -1;
    }

    /**
     * The buttons are painted straight onto the list beside the shifted row, with no icons and no
     * views of their own. The library instead lays out each row's menu as real views inside a
     * wrapper around the row.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View row = row();
        if (row == null || menu == null || offset == 0) return;
        float left = row.getRight() + offset;
        for (SwipeMenuItem item : menu.items) {
            int l = (int) left, r = (int) (left + item.width);
            if (item.background != null) {
                item.background.setBounds(l, row.getTop(), r, row.getBottom());
                item.background.draw(canvas);
            }
            if (item.title != null) {
                textPaint.setColor(item.titleColor);
                textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.titleSize,
                        getResources().getDisplayMetrics()));
                float y = (row.getTop() + row.getBottom()) / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(item.title, (l + r) / 2f, y, textPaint);
            }
            left += item.width;
        }
    }
}
