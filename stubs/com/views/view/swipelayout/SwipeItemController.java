// Stand-in for the swipe-row widget that the app carries under a renamed package (com.views.view), which no
// registry serves: a list adapter whose rows hold a SwipeLayout; subclasses make a row once and fill it per
// position.
package com.views.view.swipelayout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class SwipeItemController extends BaseAdapter {

    private final Set<SwipeLayout> shownLayouts = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

    /** Id of the SwipeLayout inside the row for position. */
    public abstract int getSwipeLayoutId(int position);

    public abstract View createView(int position, ViewGroup parent);

    public abstract void bindView(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : createView(position, parent);
        bindView(position, row);
        View swipe = row.findViewById(getSwipeLayoutId(position));
        if (swipe instanceof SwipeLayout) shownLayouts.add((SwipeLayout) swipe);
        return row;
    }

    public void closeAllItems() {
        for (SwipeLayout layout : shownLayouts) layout.close(true);
    }

    public boolean isAnyItemOpen() {
        for (SwipeLayout layout : shownLayouts) {
            if (layout.isOpen()) return true;
        }
        return false;
    }

    /** After the rows were rebound to other data: every row shows closed at once. */
    public void resetSwipeItems() {
        for (SwipeLayout layout : shownLayouts) layout.close(false);
    }
}
