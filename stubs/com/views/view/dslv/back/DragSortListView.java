// Stand-in for the drag-sort list widget that the app carries under a renamed package (com.views.view), which no
// registry serves: only the members this app calls. While dragging is enabled, a long press picks a row up, it
// follows the finger, and letting go calls DropListener.drop(from, to); flinging a row sideways off the list calls
// RemoveListener.remove(which). Positions count adapter rows (headers left out).
package com.views.view.dslv.back;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private final GestureDetector gestures;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private float dragStartY;

    public DragSortListView(Context context) {
        this(context, null);
    }

    /**
     * This stub does not read the library's layout attributes, such as its drag and remove
     * switches, float alpha and drag start mode. Only the setters and the fixed long-press and
     * fling gestures below decide behaviour.
     */
    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                if (!dragEnabled || dropListener == null || !isAdapterRow(position)) return;
                dragPosition = position;
                dragView = getChildAt(position - getFirstVisiblePosition());
                dragStartY = e.getY();
                dragView.setAlpha(0.7f);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!dragEnabled || removeListener == null || e1 == null || dragView != null) return false;
                int position = pointToPosition((int) e1.getX(), (int) e1.getY());
                boolean sideways = Math.abs(vx) > 2 * Math.abs(vy) && Math.abs(e2.getX() - e1.getX()) > getWidth() / 3f;
                if (!sideways || !isAdapterRow(position)) return false;
                // The row goes to the listener at once, without the library's slide-out animation.
                removeListener.remove(position - getHeaderViewsCount());
                return true;
            }
        });
    }

    private boolean isAdapterRow(int position) {
        return position != INVALID_POSITION && position >= getHeaderViewsCount()
                && position < getCount() - getFooterViewsCount();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestures.onTouchEvent(ev);
        return dragView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestures.onTouchEvent(ev) && dragView == null) return true;
        if (dragView == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only the picked row slides here. The library draws a floating copy of the row,
                // opens a gap where it would land and scrolls the list near its edges; this stub
                // does none of these.
                dragView.setTranslationY(ev.getY() - dragStartY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (target == INVALID_POSITION) target = ev.getY() < 0 ? getHeaderViewsCount() : getCount() - getFooterViewsCount() - 1;
                target = Math.max(getHeaderViewsCount(), Math.min(target, getCount() - getFooterViewsCount() - 1));
                dragView.setTranslationY(0);
                dragView.setAlpha(1f);
                dragView = null;
                int from = dragPosition - getHeaderViewsCount(), to = target - getHeaderViewsCount();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && from != to) dropListener.drop(from, to);
                break;
            default:
                break;
        }
        return true;
    }
}
